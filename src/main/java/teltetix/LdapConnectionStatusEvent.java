/*
 * Empty argument type of LdapEventListener.connectionStatus; it holds no fields.
 */
package teltetix;

public class LdapConnectionStatusEvent
{
}
