/*
 * Argument of OauthEventListener.launchBrowser; it declares no members, so it carries no data.
 */
package teltetix;

public class OauthLaunchBrowserEvent
{
}
