package SeldeDex;

import java.util.Vector;

/** A "name=value" parameter of a header value such as "text/plain; charset=utf-8". */
class HeaderParameter {
	private final String name;
	private final String value;

	HeaderParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public boolean hasName(String other) {
		return name.equalsIgnoreCase(other);
	}

	public String getValue() {
		return value;
	}

	/** The parameters after the first ';' of a header value, quotes removed. */
	static Vector parseList(String headerValue) {
		Vector list = new Vector();
		String[] parts = headerValue.split(";");
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq < 0) continue;
			String value = parts[i].substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
			list.addElement(new HeaderParameter(parts[i].substring(0, eq).trim(), value));
		}
		return list;
	}
}
