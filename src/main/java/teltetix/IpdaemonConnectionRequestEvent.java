/*
 * Empty argument type of IpdaemonEventListener.connectionRequest; it holds no fields.
 */
package teltetix;

public class IpdaemonConnectionRequestEvent
{
}
