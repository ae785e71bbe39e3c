/*
 * Argument of XmppEventListener.startTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppStartTransferEvent
{
}
