/*
 * Argument of RestEventListener.status; it declares no members, so it carries no data.
 */
package teltetix;

public class RestStatusEvent
{
}
