package teltetix;

/**
 * Callbacks of the Smpp component; DefaultSmppEventListener gives empty bodies for all of them.
 */
public interface SmppEventListener
{
  public void connected(SmppConnectedEvent e);
  public void connectionStatus(SmppConnectionStatusEvent e);
  public void disconnected(SmppDisconnectedEvent e);
  public void error(SmppErrorEvent e);
  public void messageIn(SmppMessageInEvent e);
  public void messageStatus(SmppMessageStatusEvent e);
  public void PITrail(SmppPITrailEvent e);
  public void readyToSend(SmppReadyToSendEvent e);
  public void SSLServerAuthentication(SmppSSLServerAuthenticationEvent e);
  public void SSLStatus(SmppSSLStatusEvent e);
}
