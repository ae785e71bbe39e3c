/*
 * Argument of WebformEventListener.redirect; it declares no members, so it carries no data.
 */
package teltetix;

public class WebformRedirectEvent
{
}
