/*
 * Argument of RestEventListener.redirect; it declares no members, so it carries no data.
 */
package teltetix;

public class RestRedirectEvent
{
}
