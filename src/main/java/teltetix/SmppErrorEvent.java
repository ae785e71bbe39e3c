/*
 * Argument of SmppEventListener.error; it declares no members, so it carries no data.
 */
package teltetix;

public class SmppErrorEvent
{
}
