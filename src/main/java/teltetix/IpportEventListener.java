package teltetix;

/**
 * Callbacks of Ipport, fired on the component's reader thread; DefaultIpportEventListener gives
 * empty bodies for all of them.
 */
public interface IpportEventListener
{
  public void connected(IpportConnectedEvent e);
  public void connectionStatus(IpportConnectionStatusEvent e);
  public void dataIn(IpportDataInEvent e);
  public void disconnected(IpportDisconnectedEvent e);
  public void error(IpportErrorEvent e);
  public void readyToSend(IpportReadyToSendEvent e);
  public void SSLServerAuthentication(IpportSSLServerAuthenticationEvent e);
  public void SSLStatus(IpportSSLStatusEvent e);
}
