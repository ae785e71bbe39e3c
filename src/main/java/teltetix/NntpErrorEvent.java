/*
 * Argument of NntpEventListener.error; it declares no members, so it carries no data.
 */
package teltetix;

public class NntpErrorEvent
{
}
