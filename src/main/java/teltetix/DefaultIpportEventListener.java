/*
 * Every IpportEventListener callback here returns at once without reading or changing its event,
 * which lets a subclass override just the events it handles and leave the rest ignored.
 */
package teltetix;

public class DefaultIpportEventListener implements IpportEventListener
{
  public DefaultIpportEventListener() { }

  public void connected(IpportConnectedEvent e)
  {
  }

  public void connectionStatus(IpportConnectionStatusEvent e)
  {
  }

  public void dataIn(IpportDataInEvent e)
  {
  }

  public void disconnected(IpportDisconnectedEvent e)
  {
  }

  public void error(IpportErrorEvent e)
  {
  }

  public void readyToSend(IpportReadyToSendEvent e)
  {
  }

  public void SSLServerAuthentication(IpportSSLServerAuthenticationEvent e)
  {
  }

  public void SSLStatus(IpportSSLStatusEvent e)
  {
  }

  
}
