/*
 * Argument of SmppEventListener.readyToSend; it declares no members, so it carries no data.
 */
package teltetix;

public class SmppReadyToSendEvent
{
}
