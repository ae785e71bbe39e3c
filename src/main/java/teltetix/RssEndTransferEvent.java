/*
 * Argument of RssEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class RssEndTransferEvent
{
}
