/*
 * Argument of WebsocketEventListener.header; it declares no members, so it carries no data.
 */
package teltetix;

public class WebsocketHeaderEvent
{
}
