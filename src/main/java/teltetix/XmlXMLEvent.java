/*
 * Argument of XmlEventListener.XML; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlXMLEvent
{
}
