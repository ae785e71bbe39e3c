/*
 * Argument of OdataEventListener.startTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataStartTransferEvent
{
}
