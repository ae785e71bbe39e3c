/*
 * Declares sixteen callbacks, each taking one event object from this package whose class has no
 * members. Besides the connection, transfer, header, cookie and SSL callbacks, it has
 * launchBrowser and returnURL. A concrete implementer must define all sixteen, and a call tells it
 * only which kind of event occurred.
 */
package teltetix;

/**
 * Callbacks of the Oauth component; DefaultOauthEventListener gives empty bodies for all of them.
 */
public interface OauthEventListener
{
  public void connected(OauthConnectedEvent e);
  public void connectionStatus(OauthConnectionStatusEvent e);
  public void disconnected(OauthDisconnectedEvent e);
  public void endTransfer(OauthEndTransferEvent e);
  public void error(OauthErrorEvent e);
  public void header(OauthHeaderEvent e);
  public void launchBrowser(OauthLaunchBrowserEvent e);
  public void log(OauthLogEvent e);
  public void redirect(OauthRedirectEvent e);
  public void returnURL(OauthReturnURLEvent e);
  public void setCookie(OauthSetCookieEvent e);
  public void SSLServerAuthentication(OauthSSLServerAuthenticationEvent e);
  public void SSLStatus(OauthSSLStatusEvent e);
  public void startTransfer(OauthStartTransferEvent e);
  public void status(OauthStatusEvent e);
  public void transfer(OauthTransferEvent e);
}
