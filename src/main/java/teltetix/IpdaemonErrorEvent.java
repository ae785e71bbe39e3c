/*
 * Empty argument type of IpdaemonEventListener.error; it holds no fields.
 */
package teltetix;

public class IpdaemonErrorEvent
{
}
