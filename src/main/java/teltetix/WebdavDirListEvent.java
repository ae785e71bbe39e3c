/*
 * Argument of WebdavEventListener.dirList; it declares no members, so it carries no data.
 */
package teltetix;

public class WebdavDirListEvent
{
}
