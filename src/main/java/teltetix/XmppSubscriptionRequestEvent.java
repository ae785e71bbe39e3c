/*
 * Argument of XmppEventListener.subscriptionRequest; it declares no members, so it carries no
 * data.
 */
package teltetix;

public class XmppSubscriptionRequestEvent
{
}
