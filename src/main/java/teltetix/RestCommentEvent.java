/*
 * Argument of RestEventListener.comment; it declares no members, so it carries no data.
 */
package teltetix;

public class RestCommentEvent
{
}
