/*
 * Declares eleven callbacks, each taking one event object from this package whose class has no
 * members. It has dataIn and readyToSend but no transfer, log or status callbacks. A concrete
 * implementer must define all eleven, and a call tells it only which kind of event occurred.
 */
package teltetix;

/**
 * Callbacks of the Websocket component; DefaultWebsocketEventListener gives empty bodies for all of them.
 */
public interface WebsocketEventListener
{
  public void connected(WebsocketConnectedEvent e);
  public void connectionStatus(WebsocketConnectionStatusEvent e);
  public void dataIn(WebsocketDataInEvent e);
  public void disconnected(WebsocketDisconnectedEvent e);
  public void error(WebsocketErrorEvent e);
  public void header(WebsocketHeaderEvent e);
  public void readyToSend(WebsocketReadyToSendEvent e);
  public void redirect(WebsocketRedirectEvent e);
  public void setCookie(WebsocketSetCookieEvent e);
  public void SSLServerAuthentication(WebsocketSSLServerAuthenticationEvent e);
  public void SSLStatus(WebsocketSSLStatusEvent e);
}
