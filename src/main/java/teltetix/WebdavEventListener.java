/*
 * Declares sixteen callbacks, each taking one event object from this package whose class has no
 * members. Besides the connection, transfer, header, cookie, redirect and SSL callbacks, it has
 * dirList and resourceProperties. A concrete implementer must define all sixteen, and a call tells
 * it only which kind of event occurred, with no payload to read.
 */
package teltetix;

/**
 * Callbacks of the Webdav component; DefaultWebdavEventListener gives empty bodies for all of them.
 */
public interface WebdavEventListener
{
  public void connected(WebdavConnectedEvent e);
  public void connectionStatus(WebdavConnectionStatusEvent e);
  public void dirList(WebdavDirListEvent e);
  public void disconnected(WebdavDisconnectedEvent e);
  public void endTransfer(WebdavEndTransferEvent e);
  public void error(WebdavErrorEvent e);
  public void header(WebdavHeaderEvent e);
  public void log(WebdavLogEvent e);
  public void redirect(WebdavRedirectEvent e);
  public void resourceProperties(WebdavResourcePropertiesEvent e);
  public void setCookie(WebdavSetCookieEvent e);
  public void SSLServerAuthentication(WebdavSSLServerAuthenticationEvent e);
  public void SSLStatus(WebdavSSLStatusEvent e);
  public void startTransfer(WebdavStartTransferEvent e);
  public void status(WebdavStatusEvent e);
  public void transfer(WebdavTransferEvent e);
}
