/*
 * Argument of SoapEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class SoapEndTransferEvent
{
}
