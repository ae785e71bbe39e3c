/*
 * Empty argument type of ImapEventListener.startTransfer; it holds no fields.
 */
package teltetix;

public class ImapStartTransferEvent
{
}
