/*
 * Argument of RestEventListener.PI; it declares no members, so it carries no data.
 */
package teltetix;

public class RestPIEvent
{
}
