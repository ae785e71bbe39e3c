/*
 * Argument of WebsocketEventListener.redirect; it declares no members, so it carries no data.
 */
package teltetix;

public class WebsocketRedirectEvent
{
}
