/*
 * Empty argument type of ImapEventListener.transfer; it holds no fields.
 */
package teltetix;

public class ImapTransferEvent
{
}
