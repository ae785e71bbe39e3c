/*
 * Empty argument type of ImapEventListener.header; it holds no fields.
 */
package teltetix;

public class ImapHeaderEvent
{
}
