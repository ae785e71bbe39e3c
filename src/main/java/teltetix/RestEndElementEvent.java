/*
 * Argument of RestEventListener.endElement; it declares no members, so it carries no data.
 */
package teltetix;

public class RestEndElementEvent
{
}
