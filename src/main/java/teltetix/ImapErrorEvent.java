/*
 * Empty argument type of ImapEventListener.error; it holds no fields.
 */
package teltetix;

public class ImapErrorEvent
{
}
