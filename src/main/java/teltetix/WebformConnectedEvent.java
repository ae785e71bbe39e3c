/*
 * Argument of WebformEventListener.connected; it declares no members, so it carries no data.
 */
package teltetix;

public class WebformConnectedEvent
{
}
