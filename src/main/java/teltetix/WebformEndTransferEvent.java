/*
 * Argument of WebformEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class WebformEndTransferEvent
{
}
