/*
 * Argument of WebuploadEventListener.log; it declares no members, so it carries no data.
 */
package teltetix;

public class WebuploadLogEvent
{
}
