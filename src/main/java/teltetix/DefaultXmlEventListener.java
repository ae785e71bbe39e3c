/*
 * Implements XmlEventListener with every parse callback empty, so an instance discards each event;
 * a subclass overrides only those it needs.
 */
package teltetix;

public class DefaultXmlEventListener implements XmlEventListener
{
  public DefaultXmlEventListener() { }

  public void characters(XmlCharactersEvent e)
  {
  }

  public void comment(XmlCommentEvent e)
  {
  }

  public void endElement(XmlEndElementEvent e)
  {
  }

  public void endPrefixMapping(XmlEndPrefixMappingEvent e)
  {
  }

  public void error(XmlErrorEvent e)
  {
  }

  public void evalEntity(XmlEvalEntityEvent e)
  {
  }

  public void ignorableWhitespace(XmlIgnorableWhitespaceEvent e)
  {
  }

  public void meta(XmlMetaEvent e)
  {
  }

  public void PI(XmlPIEvent e)
  {
  }

  public void specialSection(XmlSpecialSectionEvent e)
  {
  }

  /**
   * Start and end element events are not paired or tracked here, since these bodies are empty and
   * the class has no fields.
   */
  public void startElement(XmlStartElementEvent e)
  {
  }

  public void startPrefixMapping(XmlStartPrefixMappingEvent e)
  {
  }

  public void XML(XmlXMLEvent e)
  {
  }

  
}
