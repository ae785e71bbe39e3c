/*
 * Argument of SoapEventListener.transfer; it declares no members, so it carries no data.
 */
package teltetix;

public class SoapTransferEvent
{
}
