/*
 * Empty argument type of ImapEventListener.mailboxList; it holds no fields.
 */
package teltetix;

public class ImapMailboxListEvent
{
}
