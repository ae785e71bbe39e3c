/*
 * Argument of SmppEventListener.disconnected; it declares no members, so it carries no data.
 */
package teltetix;

public class SmppDisconnectedEvent
{
}
