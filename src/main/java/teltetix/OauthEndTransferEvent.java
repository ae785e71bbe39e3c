/*
 * Argument of OauthEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class OauthEndTransferEvent
{
}
