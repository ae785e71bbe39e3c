/*
 * Declares thirteen callbacks that an implementing class must supply in full, each taking one Ldap
 * event object. The connection, status, error, extended response, PITrail, result and SSL event
 * classes in this package have empty bodies, so those calls pass no data.
 */
package teltetix;

/**
 * Callbacks of the Ldap component; DefaultLdapEventListener gives empty bodies for all of them.
 */
public interface LdapEventListener
{
  public void connected(LdapConnectedEvent e);
  public void connectionStatus(LdapConnectionStatusEvent e);
  public void disconnected(LdapDisconnectedEvent e);
  public void error(LdapErrorEvent e);
  public void extendedResponse(LdapExtendedResponseEvent e);
  public void PITrail(LdapPITrailEvent e);
  public void result(LdapResultEvent e);
  public void searchComplete(LdapSearchCompleteEvent e);
  public void searchPage(LdapSearchPageEvent e);
  public void searchResult(LdapSearchResultEvent e);
  public void searchResultReference(LdapSearchResultReferenceEvent e);
  public void SSLServerAuthentication(LdapSSLServerAuthenticationEvent e);
  public void SSLStatus(LdapSSLStatusEvent e);
}
