/*
 * Argument of WebformEventListener.header; it declares no members, so it carries no data.
 */
package teltetix;

public class WebformHeaderEvent
{
}
