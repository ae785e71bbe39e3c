/*
 * Argument of XmlEventListener.evalEntity; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlEvalEntityEvent
{
}
