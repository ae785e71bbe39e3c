package SeldeDex;

/** One header field: a name and a value. Two headers are equal when both match exactly. */
class Header {
	private final String name;
	private final String value;

	Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Header)) return false;
		Header h = (Header) other;
		return name.equals(h.name) && value.equals(h.value);
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + value.hashCode();
	}
}
