/*
 * Declares seventeen callbacks, each taking one event object from this package whose class has no
 * members. Besides the connection, transfer and SSL callbacks, it has buddyUpdate, IQ, messageIn,
 * presence, readyToSend, subscriptionRequest and sync. A concrete implementer must define all
 * seventeen, and a call tells it only which kind of event occurred, with no payload to read.
 */
package teltetix;

/**
 * Callbacks of the Xmpp component; DefaultXmppEventListener gives empty bodies for all of them.
 */
public interface XmppEventListener
{
  public void buddyUpdate(XmppBuddyUpdateEvent e);
  public void connected(XmppConnectedEvent e);
  public void connectionStatus(XmppConnectionStatusEvent e);
  public void disconnected(XmppDisconnectedEvent e);
  public void endTransfer(XmppEndTransferEvent e);
  public void error(XmppErrorEvent e);
  public void IQ(XmppIQEvent e);
  public void messageIn(XmppMessageInEvent e);
  public void PITrail(XmppPITrailEvent e);
  public void presence(XmppPresenceEvent e);
  public void readyToSend(XmppReadyToSendEvent e);
  public void SSLServerAuthentication(XmppSSLServerAuthenticationEvent e);
  public void SSLStatus(XmppSSLStatusEvent e);
  public void startTransfer(XmppStartTransferEvent e);
  public void subscriptionRequest(XmppSubscriptionRequestEvent e);
  public void sync(XmppSyncEvent e);
  public void transfer(XmppTransferEvent e);
}
