/*
 * Empty argument type of LdapEventListener.SSLStatus; it holds no fields.
 */
package teltetix;

public class LdapSSLStatusEvent
{
}
