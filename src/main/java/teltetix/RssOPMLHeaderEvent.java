/*
 * Argument of RssEventListener.OPMLHeader; it declares no members, so it carries no data.
 */
package teltetix;

public class RssOPMLHeaderEvent
{
}
