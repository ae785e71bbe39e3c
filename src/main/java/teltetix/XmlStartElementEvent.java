/*
 * Argument of XmlEventListener.startElement; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlStartElementEvent
{
}
