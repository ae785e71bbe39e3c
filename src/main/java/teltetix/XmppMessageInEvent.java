/*
 * Argument of XmppEventListener.messageIn; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppMessageInEvent
{
}
