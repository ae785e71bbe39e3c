package SeldeDex;

/** A segment of an XML definition: its id, and the definition path it was read from. */
class XmlSegment {
	private final String id;
	private final String definition;
	protected final int kind;

	XmlSegment(String id, XmlNavigator parent, int kind) {
		this.id = id;
		this.definition = parent.getXPath();
		this.kind = kind;
	}

	public String getId() {
		return id;
	}

	/** The XPath of the segment's definition. */
	public String getDefinition() {
		return definition;
	}
}
