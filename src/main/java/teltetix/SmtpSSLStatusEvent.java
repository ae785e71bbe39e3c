/*
 * Argument of SmtpEventListener.SSLStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class SmtpSSLStatusEvent
{
}
