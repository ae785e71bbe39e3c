/*
 * Argument of OdataEventListener.setCookie; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataSetCookieEvent
{
}
