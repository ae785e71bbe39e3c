/*
 * Argument of OdataEventListener.header; it declares no members, so it carries no data.
 */
package teltetix;

public class OdataHeaderEvent
{
}
