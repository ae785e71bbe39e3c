/*
 * Argument of NntpEventListener.groupList; it declares no members, so it carries no data.
 */
package teltetix;

public class NntpGroupListEvent
{
}
