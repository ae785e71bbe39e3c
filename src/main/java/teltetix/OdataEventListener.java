/*
 * Declares fifteen callbacks, each taking one event object from this package whose class has no
 * members. Alongside the connection and transfer callbacks, it has entity, entry and property. A
 * concrete implementer must define all fifteen, and a call tells it only which kind of event
 * occurred.
 */
package teltetix;

/**
 * Callbacks of the Odata component; DefaultOdataEventListener gives empty bodies for all of them.
 */
public interface OdataEventListener
{
  public void connected(OdataConnectedEvent e);
  public void disconnected(OdataDisconnectedEvent e);
  public void endTransfer(OdataEndTransferEvent e);
  public void entity(OdataEntityEvent e);
  public void entry(OdataEntryEvent e);
  public void error(OdataErrorEvent e);
  public void header(OdataHeaderEvent e);
  public void log(OdataLogEvent e);
  public void property(OdataPropertyEvent e);
  public void setCookie(OdataSetCookieEvent e);
  public void SSLServerAuthentication(OdataSSLServerAuthenticationEvent e);
  public void SSLStatus(OdataSSLStatusEvent e);
  public void startTransfer(OdataStartTransferEvent e);
  public void status(OdataStatusEvent e);
  public void transfer(OdataTransferEvent e);
}
