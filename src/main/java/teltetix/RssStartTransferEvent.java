/*
 * Argument of RssEventListener.startTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class RssStartTransferEvent
{
}
