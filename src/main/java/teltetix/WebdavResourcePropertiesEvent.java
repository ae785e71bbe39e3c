/*
 * Argument of WebdavEventListener.resourceProperties; it declares no members, so it carries no
 * data.
 */
package teltetix;

public class WebdavResourcePropertiesEvent
{
}
