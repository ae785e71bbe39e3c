/*
 * Empty argument type of ImapEventListener.messageInfo; it holds no fields.
 */
package teltetix;

public class ImapMessageInfoEvent
{
}
