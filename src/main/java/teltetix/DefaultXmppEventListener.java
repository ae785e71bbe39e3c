/*
 * Implements XmppEventListener with an empty body in every callback, so an instance ignores each
 * event, and extending it lets code handle only chosen events.
 */
package teltetix;

public class DefaultXmppEventListener implements XmppEventListener
{
  public DefaultXmppEventListener() { }

  public void buddyUpdate(XmppBuddyUpdateEvent e)
  {
  }

  public void connected(XmppConnectedEvent e)
  {
  }

  public void connectionStatus(XmppConnectionStatusEvent e)
  {
  }

  public void disconnected(XmppDisconnectedEvent e)
  {
  }

  public void endTransfer(XmppEndTransferEvent e)
  {
  }

  public void error(XmppErrorEvent e)
  {
  }

  public void IQ(XmppIQEvent e)
  {
  }

  public void messageIn(XmppMessageInEvent e)
  {
  }

  public void PITrail(XmppPITrailEvent e)
  {
  }

  public void presence(XmppPresenceEvent e)
  {
  }

  public void readyToSend(XmppReadyToSendEvent e)
  {
  }

  public void SSLServerAuthentication(XmppSSLServerAuthenticationEvent e)
  {
  }

  public void SSLStatus(XmppSSLStatusEvent e)
  {
  }

  public void startTransfer(XmppStartTransferEvent e)
  {
  }

  /**
   * Left empty, so a subscription request delivered to this default listener gets no reply or
   * action from it.
   */
  public void subscriptionRequest(XmppSubscriptionRequestEvent e)
  {
  }

  public void sync(XmppSyncEvent e)
  {
  }

  public void transfer(XmppTransferEvent e)
  {
  }

  
}
