/*
 * Empty argument type of ImapEventListener.messagePart; it holds no fields.
 */
package teltetix;

public class ImapMessagePartEvent
{
}
