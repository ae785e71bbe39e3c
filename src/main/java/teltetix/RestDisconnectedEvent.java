/*
 * Argument of RestEventListener.disconnected; it declares no members, so it carries no data.
 */
package teltetix;

public class RestDisconnectedEvent
{
}
