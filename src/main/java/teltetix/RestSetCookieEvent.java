/*
 * Argument of RestEventListener.setCookie; it declares no members, so it carries no data.
 */
package teltetix;

public class RestSetCookieEvent
{
}
