/*
 * Argument of WebuploadEventListener.startTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class WebuploadStartTransferEvent
{
}
