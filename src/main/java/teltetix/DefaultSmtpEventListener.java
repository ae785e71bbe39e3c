/*
 * Implements SmtpEventListener with an empty body in every callback; it serves as a do-nothing
 * listener or as a base class whose subclasses override chosen events.
 */
package teltetix;

public class DefaultSmtpEventListener implements SmtpEventListener
{
  public DefaultSmtpEventListener() { }

  public void connectionStatus(SmtpConnectionStatusEvent e)
  {
  }

  public void endTransfer(SmtpEndTransferEvent e)
  {
  }

  public void error(SmtpErrorEvent e)
  {
  }

  public void expand(SmtpExpandEvent e)
  {
  }

  public void PITrail(SmtpPITrailEvent e)
  {
  }

  public void SSLServerAuthentication(SmtpSSLServerAuthenticationEvent e)
  {
  }

  public void SSLStatus(SmtpSSLStatusEvent e)
  {
  }

  public void startTransfer(SmtpStartTransferEvent e)
  {
  }

  public void transfer(SmtpTransferEvent e)
  {
  }

  
}
