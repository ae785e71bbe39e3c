package SeldeDex;

import java.util.Vector;

/** The header fields of a header block, with continuation lines joined. */
class HeaderList {
	private final Vector fields = new Vector();

	HeaderList(String text) {
		parseInto(fields, text);
	}

	public int size() {
		return fields.size();
	}

	public String getName(int index) {
		return ((HeaderField) fields.elementAt(index)).getName();
	}

	public String getValue(int index) {
		return ((HeaderField) fields.elementAt(index)).getValue();
	}

	/** Adds a HeaderField to fields for each "Name: value" line of text. */
	static void parseInto(Vector fields, String text) {
		String[] lines = CodecUtils.splitAll(CodecUtils.normalizeLineBreaks(text == null ? "" : text), "\r\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.length() == 0) continue;
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !fields.isEmpty()) {
				((HeaderField) fields.lastElement()).appendFolded(line.trim(), true);
				continue;
			}
			int colon = line.indexOf(':');
			if (colon > 0) fields.addElement(new HeaderField(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
		}
	}

	/** Decodes the RFC 2047 encoded words in text. */
	static String decodeWords(String text) {
		return MimeHeaderCodec.decodeEncodedWords(text);
	}
}
