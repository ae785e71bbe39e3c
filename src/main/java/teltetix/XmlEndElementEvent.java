/*
 * Argument of XmlEventListener.endElement; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlEndElementEvent
{
}
