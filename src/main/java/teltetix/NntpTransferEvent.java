/*
 * Argument of NntpEventListener.transfer; it declares no members, so it carries no data.
 */
package teltetix;

public class NntpTransferEvent
{
}
