/*
 * Argument of RestEventListener.endPrefixMapping; it declares no members, so it carries no data.
 */
package teltetix;

public class RestEndPrefixMappingEvent
{
}
