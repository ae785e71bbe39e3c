/*
 * Argument of WebformEventListener.setCookie; it declares no members, so it carries no data.
 */
package teltetix;

public class WebformSetCookieEvent
{
}
