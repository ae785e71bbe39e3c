/*
 * Argument of XmppEventListener.presence; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppPresenceEvent
{
}
