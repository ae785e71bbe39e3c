package teltetix;

/**
 * Callbacks of the Json component; DefaultJsonEventListener gives empty bodies for all of them.
 */
public interface JsonEventListener
{
  public void characters(JsonCharactersEvent e);
  public void endElement(JsonEndElementEvent e);
  public void error(JsonErrorEvent e);
  public void ignorableWhitespace(JsonIgnorableWhitespaceEvent e);
  public void JSON(JsonJSONEvent e);
  public void startElement(JsonStartElementEvent e);
}
