/*
 * Argument of SmtpEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class SmtpEndTransferEvent
{
}
