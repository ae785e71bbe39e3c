/*
 * Empty argument type of IpdaemonEventListener.dataIn; it holds no fields.
 */
package teltetix;

public class IpdaemonDataInEvent
{
}
