/*
 * Empty argument type of JsonEventListener.characters; it holds no fields.
 */
package teltetix;

public class JsonCharactersEvent
{
}
