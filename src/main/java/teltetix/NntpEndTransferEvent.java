/*
 * Argument of NntpEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class NntpEndTransferEvent
{
}
