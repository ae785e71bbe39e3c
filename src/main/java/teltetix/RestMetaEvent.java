/*
 * Argument of RestEventListener.meta; it declares no members, so it carries no data.
 */
package teltetix;

public class RestMetaEvent
{
}
