/*
 * Empty argument type of LdapEventListener.disconnected; it holds no fields.
 */
package teltetix;

public class LdapDisconnectedEvent
{
}
