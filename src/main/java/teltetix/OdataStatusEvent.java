/*
 * Argument of OdataEventListener.status; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataStatusEvent
{
}
