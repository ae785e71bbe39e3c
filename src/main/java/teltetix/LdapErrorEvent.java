/*
 * Empty argument type of LdapEventListener.error; it holds no fields.
 */
package teltetix;

public class LdapErrorEvent
{
}
