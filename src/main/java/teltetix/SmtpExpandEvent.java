/*
 * Argument of SmtpEventListener.expand; it declares no members, so it carries no data.
 */
package teltetix;

public class SmtpExpandEvent
{
}
