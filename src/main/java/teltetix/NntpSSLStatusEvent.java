/*
 * Argument of NntpEventListener.SSLStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class NntpSSLStatusEvent
{
}
