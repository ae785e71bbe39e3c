/*
 * Empty argument type of JsonEventListener.endElement; it holds no fields.
 */
package teltetix;

public class JsonEndElementEvent
{
}
