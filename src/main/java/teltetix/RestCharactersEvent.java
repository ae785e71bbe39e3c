/*
 * Argument of RestEventListener.characters; it declares no members, so it carries no data.
 */
package teltetix;

public class RestCharactersEvent
{
}
