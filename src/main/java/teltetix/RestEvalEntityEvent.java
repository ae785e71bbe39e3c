/*
 * Argument of RestEventListener.evalEntity; it declares no members, so it carries no data.
 */
package teltetix;

public class RestEvalEntityEvent
{
}
