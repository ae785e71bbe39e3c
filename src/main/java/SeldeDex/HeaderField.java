package SeldeDex;

/** A message header field. */
public class HeaderField {
	private final String name;
	private String value;

	public HeaderField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Adds a continuation line's value. Plain text is joined with one space; a decoded encoded
	 * word is joined directly, as whitespace between encoded words does not count.
	 */
	public void appendFolded(String more, boolean plain) {
		value = value + (plain ? " " : "") + more;
	}
}
