/*
 * Argument of OauthEventListener.returnURL; it declares no members, so it carries no data.
 */
package teltetix;

public class OauthReturnURLEvent
{
}
