/*
 * Argument of XmlEventListener.characters; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlCharactersEvent
{
}
