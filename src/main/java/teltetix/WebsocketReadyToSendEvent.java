/*
 * Argument of WebsocketEventListener.readyToSend; it declares no members, so it carries no data.
 */
package teltetix;

public class WebsocketReadyToSendEvent
{
}
