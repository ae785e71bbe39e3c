/*
 * Declares thirteen callbacks, each taking one event object from this package whose class has no
 * members. They are the document callbacks of RestEventListener, with Xml types, plus error and
 * XML, and no connection callbacks. A concrete implementer must define all thirteen, and a call
 * tells it only which kind of event occurred.
 */
package teltetix;

/**
 * Callbacks of the Xml component; DefaultXmlEventListener gives empty bodies for all of them.
 */
public interface XmlEventListener
{
  public void characters(XmlCharactersEvent e);
  public void comment(XmlCommentEvent e);
  public void endElement(XmlEndElementEvent e);
  public void endPrefixMapping(XmlEndPrefixMappingEvent e);
  public void error(XmlErrorEvent e);
  public void evalEntity(XmlEvalEntityEvent e);
  public void ignorableWhitespace(XmlIgnorableWhitespaceEvent e);
  public void meta(XmlMetaEvent e);
  public void PI(XmlPIEvent e);
  public void specialSection(XmlSpecialSectionEvent e);
  public void startElement(XmlStartElementEvent e);
  public void startPrefixMapping(XmlStartPrefixMappingEvent e);
  public void XML(XmlXMLEvent e);
}
