package teltetix;

/**
 * Callbacks of the Smtp component; DefaultSmtpEventListener gives empty bodies for all of them.
 */
public interface SmtpEventListener
{
  public void connectionStatus(SmtpConnectionStatusEvent e);
  public void endTransfer(SmtpEndTransferEvent e);
  public void error(SmtpErrorEvent e);
  public void expand(SmtpExpandEvent e);
  public void PITrail(SmtpPITrailEvent e);
  public void SSLServerAuthentication(SmtpSSLServerAuthenticationEvent e);
  public void SSLStatus(SmtpSSLStatusEvent e);
  public void startTransfer(SmtpStartTransferEvent e);
  public void transfer(SmtpTransferEvent e);
}
