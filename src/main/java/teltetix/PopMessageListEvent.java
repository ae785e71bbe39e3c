/*
 * Argument of PopEventListener.messageList; it declares no members, so it carries no data.
 */
package teltetix;

public class PopMessageListEvent
{
}
