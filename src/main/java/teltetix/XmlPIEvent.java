/*
 * Argument of XmlEventListener.PI; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlPIEvent
{
}
