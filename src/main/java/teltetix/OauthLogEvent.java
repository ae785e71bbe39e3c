/*
 * Argument of OauthEventListener.log; it declares no members, so it carries no data.
 */
package teltetix;

public class OauthLogEvent
{
}
