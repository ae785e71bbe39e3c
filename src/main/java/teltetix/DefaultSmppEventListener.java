/*
 * Implements SmppEventListener with empty callbacks, so a plain instance ignores each event,
 * including incoming messages; subclasses override only what they handle.
 */
package teltetix;

public class DefaultSmppEventListener implements SmppEventListener
{
  public DefaultSmppEventListener() { }

  public void connected(SmppConnectedEvent e)
  {
  }

  public void connectionStatus(SmppConnectionStatusEvent e)
  {
  }

  public void disconnected(SmppDisconnectedEvent e)
  {
  }

  /**
   * An error event delivered here is dropped.
   */
  public void error(SmppErrorEvent e)
  {
  }

  public void messageIn(SmppMessageInEvent e)
  {
  }

  public void messageStatus(SmppMessageStatusEvent e)
  {
  }

  public void PITrail(SmppPITrailEvent e)
  {
  }

  public void readyToSend(SmppReadyToSendEvent e)
  {
  }

  public void SSLServerAuthentication(SmppSSLServerAuthenticationEvent e)
  {
  }

  public void SSLStatus(SmppSSLStatusEvent e)
  {
  }

  
}
