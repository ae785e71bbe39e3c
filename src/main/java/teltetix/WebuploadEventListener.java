/*
 * Declares fifteen callbacks, each taking one event object from this package whose class has no
 * members. They are the same fourteen as WebformEventListener, with Webupload types, plus
 * uploadProgress. A concrete implementer must define all fifteen, and a call tells it only which
 * kind of event occurred, with no progress figure or other payload.
 */
package teltetix;

/**
 * Callbacks of the Webupload component; DefaultWebuploadEventListener gives empty bodies for all of them.
 */
public interface WebuploadEventListener
{
  public void connected(WebuploadConnectedEvent e);
  public void connectionStatus(WebuploadConnectionStatusEvent e);
  public void disconnected(WebuploadDisconnectedEvent e);
  public void endTransfer(WebuploadEndTransferEvent e);
  public void error(WebuploadErrorEvent e);
  public void header(WebuploadHeaderEvent e);
  public void log(WebuploadLogEvent e);
  public void redirect(WebuploadRedirectEvent e);
  public void setCookie(WebuploadSetCookieEvent e);
  public void SSLServerAuthentication(WebuploadSSLServerAuthenticationEvent e);
  public void SSLStatus(WebuploadSSLStatusEvent e);
  public void startTransfer(WebuploadStartTransferEvent e);
  public void status(WebuploadStatusEvent e);
  public void transfer(WebuploadTransferEvent e);
  public void uploadProgress(WebuploadUploadProgressEvent e);
}
