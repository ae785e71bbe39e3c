/*
 * Empty argument type of IpdaemonEventListener.disconnected; it holds no fields.
 */
package teltetix;

public class IpdaemonDisconnectedEvent
{
}
