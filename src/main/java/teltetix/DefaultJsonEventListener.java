/*
 * Implements JsonEventListener with empty callbacks; a subclass overrides only the parse events it
 * needs, and the others are ignored.
 */
package teltetix;

public class DefaultJsonEventListener implements JsonEventListener
{
  public DefaultJsonEventListener() { }

  public void characters(JsonCharactersEvent e)
  {
  }

  public void endElement(JsonEndElementEvent e)
  {
  }

  public void error(JsonErrorEvent e)
  {
  }

  public void ignorableWhitespace(JsonIgnorableWhitespaceEvent e)
  {
  }

  public void JSON(JsonJSONEvent e)
  {
  }

  public void startElement(JsonStartElementEvent e)
  {
  }

  
}
