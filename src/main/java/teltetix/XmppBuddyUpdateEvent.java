/*
 * Argument of XmppEventListener.buddyUpdate; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppBuddyUpdateEvent
{
}
