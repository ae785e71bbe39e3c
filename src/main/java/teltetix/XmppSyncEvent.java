/*
 * Argument of XmppEventListener.sync; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppSyncEvent
{
}
