/*
 * Empty argument type of JsonEventListener.JSON; it holds no fields.
 */
package teltetix;

public class JsonJSONEvent
{
}
