/*
 * Argument of RestEventListener.error; it declares no members, so it carries no data.
 */
package teltetix;

public class RestErrorEvent
{
}
