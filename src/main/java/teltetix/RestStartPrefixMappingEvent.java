/*
 * Argument of RestEventListener.startPrefixMapping; it declares no members, so it carries no data.
 */
package teltetix;

public class RestStartPrefixMappingEvent
{
}
