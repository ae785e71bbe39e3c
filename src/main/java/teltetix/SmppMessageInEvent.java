/*
 * Argument of SmppEventListener.messageIn; it declares no members, so it carries no data.
 */
package teltetix;

public class SmppMessageInEvent
{
}
