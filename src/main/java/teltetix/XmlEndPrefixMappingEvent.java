/*
 * Argument of XmlEventListener.endPrefixMapping; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlEndPrefixMappingEvent
{
}
