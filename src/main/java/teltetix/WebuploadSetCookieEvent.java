/*
 * Argument of WebuploadEventListener.setCookie; it declares no members, so it carries no data.
 */
package teltetix;

public class WebuploadSetCookieEvent
{
}
