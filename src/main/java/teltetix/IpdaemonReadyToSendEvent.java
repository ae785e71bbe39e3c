/*
 * Empty argument type of IpdaemonEventListener.readyToSend; it holds no fields.
 */
package teltetix;

public class IpdaemonReadyToSendEvent
{
}
