/*
 * Argument of SoapEventListener.setCookie; it declares no members, so it carries no data.
 */
package teltetix;

public class SoapSetCookieEvent
{
}
