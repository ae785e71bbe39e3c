/*
 * Empty argument type of JsonEventListener.ignorableWhitespace; it holds no fields.
 */
package teltetix;

public class JsonIgnorableWhitespaceEvent
{
}
