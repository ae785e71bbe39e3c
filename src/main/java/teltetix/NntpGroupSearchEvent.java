/*
 * Argument of NntpEventListener.groupSearch; it declares no members, so it carries no data.
 */
package teltetix;

public class NntpGroupSearchEvent
{
}
