/*
 * Declares fourteen callbacks, each taking one event object from this package whose class has no
 * members. The set matches SoapEventListener method for method, but with Webform event types. A
 * concrete implementer must define all fourteen, and a call tells it only which kind of event
 * occurred.
 */
package teltetix;

/**
 * Callbacks of the Webform component; DefaultWebformEventListener gives empty bodies for all of them.
 */
public interface WebformEventListener
{
  public void connected(WebformConnectedEvent e);
  public void connectionStatus(WebformConnectionStatusEvent e);
  public void disconnected(WebformDisconnectedEvent e);
  public void endTransfer(WebformEndTransferEvent e);
  public void error(WebformErrorEvent e);
  public void header(WebformHeaderEvent e);
  public void log(WebformLogEvent e);
  public void redirect(WebformRedirectEvent e);
  public void setCookie(WebformSetCookieEvent e);
  public void SSLServerAuthentication(WebformSSLServerAuthenticationEvent e);
  public void SSLStatus(WebformSSLStatusEvent e);
  public void startTransfer(WebformStartTransferEvent e);
  public void status(WebformStatusEvent e);
  public void transfer(WebformTransferEvent e);
}
