/*
 * Empty argument type of ImapEventListener.idleInfo; it holds no fields.
 */
package teltetix;

public class ImapIdleInfoEvent
{
}
