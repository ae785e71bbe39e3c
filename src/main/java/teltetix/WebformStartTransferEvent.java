/*
 * Argument of WebformEventListener.startTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class WebformStartTransferEvent
{
}
