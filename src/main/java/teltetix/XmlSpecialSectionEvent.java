/*
 * Argument of XmlEventListener.specialSection; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlSpecialSectionEvent
{
}
