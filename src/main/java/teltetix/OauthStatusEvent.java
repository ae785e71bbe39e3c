/*
 * Argument of OauthEventListener.status; it declares no members, so it carries no data.
 */
package teltetix;

public class OauthStatusEvent
{
}
