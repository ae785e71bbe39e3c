/*
 * Declares sixteen callbacks, each taking one event object from this package whose class has no
 * members. Next to the connection, transfer, header, cookie and SSL callbacks, it has OPMLHeader
 * and OPMLOutline. A concrete implementer must define all sixteen, and a call tells it only which
 * kind of event occurred.
 */
package teltetix;

/**
 * Callbacks of the Rss component; DefaultRssEventListener gives empty bodies for all of them.
 */
public interface RssEventListener
{
  public void connected(RssConnectedEvent e);
  public void connectionStatus(RssConnectionStatusEvent e);
  public void disconnected(RssDisconnectedEvent e);
  public void endTransfer(RssEndTransferEvent e);
  public void error(RssErrorEvent e);
  public void header(RssHeaderEvent e);
  public void log(RssLogEvent e);
  public void OPMLHeader(RssOPMLHeaderEvent e);
  public void OPMLOutline(RssOPMLOutlineEvent e);
  public void redirect(RssRedirectEvent e);
  public void setCookie(RssSetCookieEvent e);
  public void SSLServerAuthentication(RssSSLServerAuthenticationEvent e);
  public void SSLStatus(RssSSLStatusEvent e);
  public void startTransfer(RssStartTransferEvent e);
  public void status(RssStatusEvent e);
  public void transfer(RssTransferEvent e);
}
