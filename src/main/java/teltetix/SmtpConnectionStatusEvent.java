/*
 * Argument of SmtpEventListener.connectionStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class SmtpConnectionStatusEvent
{
}
