/*
 * Empty argument type of LdapEventListener.result; it holds no fields.
 */
package teltetix;

public class LdapResultEvent
{
}
