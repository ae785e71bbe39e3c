/*
 * Argument of OdataEventListener.entry; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataEntryEvent
{
}
