/*
 * Argument of RestEventListener.log; it declares no members, so it carries no data.
 */
package teltetix;

public class RestLogEvent
{
}
