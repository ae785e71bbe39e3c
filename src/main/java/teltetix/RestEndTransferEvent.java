/*
 * Argument of RestEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class RestEndTransferEvent
{
}
