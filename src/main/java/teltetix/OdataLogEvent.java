/*
 * Argument of OdataEventListener.log; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataLogEvent
{
}
