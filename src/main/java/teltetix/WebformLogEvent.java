/*
 * Argument of WebformEventListener.log; it declares no members, so it carries no data.
 */
package teltetix;

public class WebformLogEvent
{
}
