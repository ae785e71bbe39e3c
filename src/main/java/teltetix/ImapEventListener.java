/*
 * Declares fourteen callbacks that an implementing class must supply in full, each taking its own
 * Imap event object as its only parameter. Each of those fourteen event classes has an empty body,
 * so none of the calls passes any data beyond the fact that it happened.
 */
package teltetix;

/**
 * Callbacks of the Imap component; DefaultImapEventListener gives empty bodies for all of them.
 */
public interface ImapEventListener
{
  public void connectionStatus(ImapConnectionStatusEvent e);
  public void endTransfer(ImapEndTransferEvent e);
  public void error(ImapErrorEvent e);
  public void header(ImapHeaderEvent e);
  public void idleInfo(ImapIdleInfoEvent e);
  public void mailboxACL(ImapMailboxACLEvent e);
  public void mailboxList(ImapMailboxListEvent e);
  public void messageInfo(ImapMessageInfoEvent e);
  public void messagePart(ImapMessagePartEvent e);
  public void PITrail(ImapPITrailEvent e);
  public void SSLServerAuthentication(ImapSSLServerAuthenticationEvent e);
  public void SSLStatus(ImapSSLStatusEvent e);
  public void startTransfer(ImapStartTransferEvent e);
  public void transfer(ImapTransferEvent e);
}
