/*
 * Argument of SnppEventListener.PITrail; it declares no members, so it carries no data.
 */
package teltetix;

public class SnppPITrailEvent
{
}
