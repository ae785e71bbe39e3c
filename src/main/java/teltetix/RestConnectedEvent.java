/*
 * Argument of RestEventListener.connected; it declares no members, so it carries no data.
 */
package teltetix;

public class RestConnectedEvent
{
}
