/*
 * Empty argument type of JsonEventListener.error; it holds no fields.
 */
package teltetix;

public class JsonErrorEvent
{
}
