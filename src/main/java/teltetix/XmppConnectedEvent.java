/*
 * Argument of XmppEventListener.connected; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppConnectedEvent
{
}
