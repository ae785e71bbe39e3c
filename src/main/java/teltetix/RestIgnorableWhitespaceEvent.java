/*
 * Argument of RestEventListener.ignorableWhitespace; it declares no members, so it carries no
 * data.
 */
package teltetix;

public class RestIgnorableWhitespaceEvent
{
}
