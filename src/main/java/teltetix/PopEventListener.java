package teltetix;

/**
 * Callbacks of the Pop component; DefaultPopEventListener gives empty bodies for all of them.
 */
public interface PopEventListener
{
  public void connectionStatus(PopConnectionStatusEvent e);
  public void endTransfer(PopEndTransferEvent e);
  public void error(PopErrorEvent e);
  public void header(PopHeaderEvent e);
  public void messageList(PopMessageListEvent e);
  public void PITrail(PopPITrailEvent e);
  public void SSLServerAuthentication(PopSSLServerAuthenticationEvent e);
  public void SSLStatus(PopSSLStatusEvent e);
  public void startTransfer(PopStartTransferEvent e);
  public void transfer(PopTransferEvent e);
}
