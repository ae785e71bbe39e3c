/*
 * Argument of RssEventListener.setCookie; it declares no members, so it carries no data.
 */
package teltetix;

public class RssSetCookieEvent
{
}
