/*
 * Argument of PopEventListener.header; it declares no members, so it carries no data.
 */
package teltetix;

public class PopHeaderEvent
{
}
