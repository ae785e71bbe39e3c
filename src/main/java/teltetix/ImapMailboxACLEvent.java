/*
 * Empty argument type of ImapEventListener.mailboxACL; it holds no fields.
 */
package teltetix;

public class ImapMailboxACLEvent
{
}
