/*
 * Implements WebsocketEventListener with empty callbacks, so incoming data, errors and status
 * events all pass through an instance with no effect until a subclass overrides them.
 */
package teltetix;

public class DefaultWebsocketEventListener implements WebsocketEventListener
{
  public DefaultWebsocketEventListener() { }

  public void connected(WebsocketConnectedEvent e)
  {
  }

  public void connectionStatus(WebsocketConnectionStatusEvent e)
  {
  }

  /**
   * Received data is not read or kept by this default body.
   */
  public void dataIn(WebsocketDataInEvent e)
  {
  }

  public void disconnected(WebsocketDisconnectedEvent e)
  {
  }

  public void error(WebsocketErrorEvent e)
  {
  }

  public void header(WebsocketHeaderEvent e)
  {
  }

  public void readyToSend(WebsocketReadyToSendEvent e)
  {
  }

  public void redirect(WebsocketRedirectEvent e)
  {
  }

  public void setCookie(WebsocketSetCookieEvent e)
  {
  }

  public void SSLServerAuthentication(WebsocketSSLServerAuthenticationEvent e)
  {
  }

  public void SSLStatus(WebsocketSSLStatusEvent e)
  {
  }

  
}
