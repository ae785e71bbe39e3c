/*
 * Argument of WebdavEventListener.transfer; it declares no members, so it carries no data.
 */
package teltetix;

public class WebdavTransferEvent
{
}
