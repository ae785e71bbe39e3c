/*
 * Argument of XmlEventListener.meta; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlMetaEvent
{
}
