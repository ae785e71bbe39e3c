/*
 * Argument of NntpEventListener.groupOverview; it declares no members, so it carries no data.
 */
package teltetix;

public class NntpGroupOverviewEvent
{
}
