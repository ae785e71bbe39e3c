/*
 * Empty argument type of LdapEventListener.connected; it holds no fields.
 */
package teltetix;

public class LdapConnectedEvent
{
}
