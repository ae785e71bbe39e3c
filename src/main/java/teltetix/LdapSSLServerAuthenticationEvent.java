/*
 * Empty argument type of LdapEventListener.SSLServerAuthentication; it holds no fields.
 */
package teltetix;

public class LdapSSLServerAuthenticationEvent
{
}
