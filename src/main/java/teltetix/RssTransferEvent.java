/*
 * Argument of RssEventListener.transfer; it declares no members, so it carries no data.
 */
package teltetix;

public class RssTransferEvent
{
}
