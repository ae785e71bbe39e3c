/*
 * Argument of OauthEventListener.transfer; it declares no members, so it carries no data.
 */
package teltetix;

public class OauthTransferEvent
{
}
