/*
 * Argument of OdataEventListener.disconnected; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataDisconnectedEvent
{
}
