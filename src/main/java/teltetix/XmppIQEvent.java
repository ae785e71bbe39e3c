/*
 * Argument of XmppEventListener.IQ; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppIQEvent
{
}
