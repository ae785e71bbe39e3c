/*
 * Empty argument type of LdapEventListener.extendedResponse; it holds no fields.
 */
package teltetix;

public class LdapExtendedResponseEvent
{
}
