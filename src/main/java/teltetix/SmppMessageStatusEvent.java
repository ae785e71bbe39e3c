/*
 * Argument of SmppEventListener.messageStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class SmppMessageStatusEvent
{
}
