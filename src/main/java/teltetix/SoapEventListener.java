/*
 * Declares fourteen callbacks, each taking one event object from this package whose class has no
 * members. They cover connection, transfer, header, log, redirect, cookie, status and SSL events
 * only. A concrete implementer must define all fourteen, and a call tells it only which kind of
 * event occurred.
 */
package teltetix;

/**
 * Callbacks of the Soap component; DefaultSoapEventListener gives empty bodies for all of them.
 */
public interface SoapEventListener
{
  public void connected(SoapConnectedEvent e);
  public void connectionStatus(SoapConnectionStatusEvent e);
  public void disconnected(SoapDisconnectedEvent e);
  public void endTransfer(SoapEndTransferEvent e);
  public void error(SoapErrorEvent e);
  public void header(SoapHeaderEvent e);
  public void log(SoapLogEvent e);
  public void redirect(SoapRedirectEvent e);
  public void setCookie(SoapSetCookieEvent e);
  public void SSLServerAuthentication(SoapSSLServerAuthenticationEvent e);
  public void SSLStatus(SoapSSLStatusEvent e);
  public void startTransfer(SoapStartTransferEvent e);
  public void status(SoapStatusEvent e);
  public void transfer(SoapTransferEvent e);
}
