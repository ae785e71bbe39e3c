/*
 * Empty argument type of ImapEventListener.PITrail; it holds no fields.
 */
package teltetix;

public class ImapPITrailEvent
{
}
