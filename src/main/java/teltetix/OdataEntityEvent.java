/*
 * Argument of OdataEventListener.entity; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataEntityEvent
{
}
