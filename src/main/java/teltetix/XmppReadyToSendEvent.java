/*
 * Argument of XmppEventListener.readyToSend; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppReadyToSendEvent
{
}
