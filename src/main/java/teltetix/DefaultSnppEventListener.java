/*
 * Implements SnppEventListener with empty callbacks, so an instance ignores each event unless a
 * subclass overrides that method.
 */
package teltetix;

public class DefaultSnppEventListener implements SnppEventListener
{
  public DefaultSnppEventListener() { }

  public void connectionStatus(SnppConnectionStatusEvent e)
  {
  }

  public void error(SnppErrorEvent e)
  {
  }

  public void PITrail(SnppPITrailEvent e)
  {
  }

  public void SSLServerAuthentication(SnppSSLServerAuthenticationEvent e)
  {
  }

  public void SSLStatus(SnppSSLStatusEvent e)
  {
  }

  
}
