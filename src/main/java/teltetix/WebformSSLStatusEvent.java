/*
 * Argument of WebformEventListener.SSLStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class WebformSSLStatusEvent
{
}
