/*
 * Argument of PopEventListener.startTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class PopStartTransferEvent
{
}
