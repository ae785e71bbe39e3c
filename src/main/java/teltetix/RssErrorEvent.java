/*
 * Argument of RssEventListener.error; it declares no members, so it carries no data.
 */
package teltetix;

public class RssErrorEvent
{
}
