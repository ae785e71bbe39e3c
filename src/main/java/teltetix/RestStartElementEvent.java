/*
 * Argument of RestEventListener.startElement; it declares no members, so it carries no data.
 */
package teltetix;

public class RestStartElementEvent
{
}
