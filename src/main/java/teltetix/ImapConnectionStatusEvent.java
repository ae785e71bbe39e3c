/*
 * Empty argument type of ImapEventListener.connectionStatus; it holds no fields.
 */
package teltetix;

public class ImapConnectionStatusEvent
{
}
