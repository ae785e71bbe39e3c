package teltetix;

/**
 * Callbacks of the Snpp component; DefaultSnppEventListener gives empty bodies for all of them.
 */
public interface SnppEventListener
{
  public void connectionStatus(SnppConnectionStatusEvent e);
  public void error(SnppErrorEvent e);
  public void PITrail(SnppPITrailEvent e);
  public void SSLServerAuthentication(SnppSSLServerAuthenticationEvent e);
  public void SSLStatus(SnppSSLStatusEvent e);
}
