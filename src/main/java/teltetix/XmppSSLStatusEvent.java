/*
 * Argument of XmppEventListener.SSLStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class XmppSSLStatusEvent
{
}
