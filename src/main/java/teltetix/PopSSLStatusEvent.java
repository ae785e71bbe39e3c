/*
 * Argument of PopEventListener.SSLStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class PopSSLStatusEvent
{
}
