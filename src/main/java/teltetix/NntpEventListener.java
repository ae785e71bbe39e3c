/*
 * Declares twelve callbacks, each taking one event object from this package whose class has no
 * members. A concrete implementer must define all twelve, and a call tells it only which kind of
 * event occurred, with no payload to read.
 */
package teltetix;

/**
 * Callbacks of the Nntp component; DefaultNntpEventListener gives empty bodies for all of them.
 */
public interface NntpEventListener
{
  public void connectionStatus(NntpConnectionStatusEvent e);
  public void endTransfer(NntpEndTransferEvent e);
  public void error(NntpErrorEvent e);
  public void groupList(NntpGroupListEvent e);
  public void groupOverview(NntpGroupOverviewEvent e);
  public void groupSearch(NntpGroupSearchEvent e);
  public void header(NntpHeaderEvent e);
  public void PITrail(NntpPITrailEvent e);
  public void SSLServerAuthentication(NntpSSLServerAuthenticationEvent e);
  public void SSLStatus(NntpSSLStatusEvent e);
  public void startTransfer(NntpStartTransferEvent e);
  public void transfer(NntpTransferEvent e);
}
