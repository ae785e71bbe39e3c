/*
 * Argument of RestEventListener.connectionStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class RestConnectionStatusEvent
{
}
