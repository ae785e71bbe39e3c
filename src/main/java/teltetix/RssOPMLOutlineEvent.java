/*
 * Argument of RssEventListener.OPMLOutline; it declares no members, so it carries no data.
 */
package teltetix;

public class RssOPMLOutlineEvent
{
}
