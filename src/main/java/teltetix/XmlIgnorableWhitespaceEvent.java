/*
 * Argument of XmlEventListener.ignorableWhitespace; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlIgnorableWhitespaceEvent
{
}
