/*
 * Argument of WebuploadEventListener.error; it declares no members, so it carries no data.
 */
package teltetix;

public class WebuploadErrorEvent
{
}
