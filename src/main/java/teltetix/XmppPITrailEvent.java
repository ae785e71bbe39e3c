/*
 * Argument of XmppEventListener.PITrail; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppPITrailEvent
{
}
