/*
 * Empty argument type of ImapEventListener.endTransfer; it holds no fields.
 */
package teltetix;

public class ImapEndTransferEvent
{
}
