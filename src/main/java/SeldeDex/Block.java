package SeldeDex;

/** A block element of a segment definition, identified by its Id attribute. */
class Block extends XmlSegment {
	Block(String definition, XmlNavigator reader) {
		super(reader.getAttribute("Id"), reader, 0);
	}
}
