package teltetix;

/**
 * Callbacks of the Ipdaemon component; DefaultIpdaemonEventListener gives empty bodies for all of them.
 */
public interface IpdaemonEventListener
{
  public void connected(IpdaemonConnectedEvent e);
  public void connectionRequest(IpdaemonConnectionRequestEvent e);
  public void dataIn(IpdaemonDataInEvent e);
  public void disconnected(IpdaemonDisconnectedEvent e);
  public void error(IpdaemonErrorEvent e);
  public void readyToSend(IpdaemonReadyToSendEvent e);
  public void SSLClientAuthentication(IpdaemonSSLClientAuthenticationEvent e);
  public void SSLStatus(IpdaemonSSLStatusEvent e);
}
