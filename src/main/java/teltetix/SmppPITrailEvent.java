/*
 * Argument of SmppEventListener.PITrail; it declares no members, so it carries no data.
 */
package teltetix;

public class SmppPITrailEvent
{
}
