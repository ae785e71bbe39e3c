/*
 * Implements IpdaemonEventListener with an empty body for every callback, so this class can be
 * used directly to ignore all events or subclassed to handle only a chosen few.
 */
package teltetix;

public class DefaultIpdaemonEventListener implements IpdaemonEventListener
{
  public DefaultIpdaemonEventListener() { }

  public void connected(IpdaemonConnectedEvent e)
  {
  }

  public void connectionRequest(IpdaemonConnectionRequestEvent e)
  {
  }

  public void dataIn(IpdaemonDataInEvent e)
  {
  }

  public void disconnected(IpdaemonDisconnectedEvent e)
  {
  }

  public void error(IpdaemonErrorEvent e)
  {
  }

  public void readyToSend(IpdaemonReadyToSendEvent e)
  {
  }

  public void SSLClientAuthentication(IpdaemonSSLClientAuthenticationEvent e)
  {
  }

  public void SSLStatus(IpdaemonSSLStatusEvent e)
  {
  }

  
}
