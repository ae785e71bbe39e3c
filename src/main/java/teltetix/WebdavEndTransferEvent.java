/*
 * Argument of WebdavEventListener.endTransfer; it declares no members, so it carries no data.
 */
package teltetix;

public class WebdavEndTransferEvent
{
}
