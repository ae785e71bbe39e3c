/*
 * Argument of OauthEventListener.connectionStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class OauthConnectionStatusEvent
{
}
