/*
 * Argument of XmlEventListener.comment; it declares no members, so it carries no data.
 */
package teltetix;

public class XmlCommentEvent
{
}
