/*
 * Argument of XmppEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppEndTransferEvent
{
}
