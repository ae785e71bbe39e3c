/*
 * Argument of WebsocketEventListener.dataIn; it declares no members, so it carries no data.
 */
package teltetix;

public class WebsocketDataInEvent
{
}
