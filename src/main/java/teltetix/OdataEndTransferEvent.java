/*
 * Argument of OdataEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataEndTransferEvent
{
}
