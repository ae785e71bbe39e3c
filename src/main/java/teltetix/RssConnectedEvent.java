/*
 * Argument of RssEventListener.connected; it declares no members, so it carries no data.
 */
package teltetix;

public class RssConnectedEvent
{
}
