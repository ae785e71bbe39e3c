/*
 * Argument of OdataEventListener.property; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataPropertyEvent
{
}
