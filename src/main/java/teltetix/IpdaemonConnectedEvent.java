/*
 * Empty argument type of IpdaemonEventListener.connected; it holds no fields.
 */
package teltetix;

public class IpdaemonConnectedEvent
{
}
