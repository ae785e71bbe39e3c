/*
 * Empty argument type of JsonEventListener.startElement; it holds no fields.
 */
package teltetix;

public class JsonStartElementEvent
{
}
