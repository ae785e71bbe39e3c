/*
 * Declares twenty-five callbacks, each taking one event object from this package whose class has
 * no members. It puts two groups in one interface: connection, transfer, header, cookie, redirect
 * and SSL callbacks, and document callbacks such as startElement, endElement, characters, comment,
 * PI and the prefix-mapping pair. A concrete implementer must define all twenty-five, even those
 * it ignores, and a call tells it only which kind of event occurred, with no payload to read.
 */
package teltetix;

/**
 * Callbacks of the Rest component; DefaultRestEventListener gives empty bodies for all of them.
 */
public interface RestEventListener
{
  public void characters(RestCharactersEvent e);
  public void comment(RestCommentEvent e);
  public void connected(RestConnectedEvent e);
  public void connectionStatus(RestConnectionStatusEvent e);
  public void disconnected(RestDisconnectedEvent e);
  public void endElement(RestEndElementEvent e);
  public void endPrefixMapping(RestEndPrefixMappingEvent e);
  public void endTransfer(RestEndTransferEvent e);
  public void error(RestErrorEvent e);
  public void evalEntity(RestEvalEntityEvent e);
  public void header(RestHeaderEvent e);
  public void ignorableWhitespace(RestIgnorableWhitespaceEvent e);
  public void log(RestLogEvent e);
  public void meta(RestMetaEvent e);
  public void PI(RestPIEvent e);
  public void redirect(RestRedirectEvent e);
  public void setCookie(RestSetCookieEvent e);
  public void specialSection(RestSpecialSectionEvent e);
  public void SSLServerAuthentication(RestSSLServerAuthenticationEvent e);
  public void SSLStatus(RestSSLStatusEvent e);
  public void startElement(RestStartElementEvent e);
  public void startPrefixMapping(RestStartPrefixMappingEvent e);
  public void startTransfer(RestStartTransferEvent e);
  public void status(RestStatusEvent e);
  public void transfer(RestTransferEvent e);
}
