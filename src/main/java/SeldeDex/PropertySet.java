package SeldeDex;

/**
 * One configuration setting: "Name=Value" sets a value, a bare "Name" asks for the current one.
 * Names match without regard to case.
 */
class PropertySet {
	private String name;
	private String value;
	private boolean query;

	PropertySet(String setting) {
		if (setting == null) setting = "";
		int eq = setting.indexOf('=');
		query = eq == -1;
		name = (query ? setting : setting.substring(0, eq)).trim();
		value = query ? "" : setting.substring(eq + 1);
	}

	public String getName() {
		return name;
	}

	public boolean hasName(String other) {
		return name.equalsIgnoreCase(other);
	}

	public boolean isNamed(String other) {
		return hasName(other);
	}

	/** True when the setting only asks for the current value. */
	public boolean isQuery() {
		return query;
	}

	public boolean isRead() {
		return query;
	}

	/** The value exactly as written after '='. */
	public String getRawValue() {
		return value;
	}

	public String getString() {
		return value.trim();
	}

	public String getStringValue() {
		return getString();
	}

	public boolean getBoolean() {
		String v = getString();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1");
	}

	public boolean getBooleanValue() {
		return getBoolean();
	}

	public long getLong() {
		try {
			return Long.parseLong(getString());
		} catch (NumberFormatException e) {
			throw new CertificateException(202, "Invalid value \"" + value + "\" for config property \"" + name + "\".");
		}
	}

	public int getInt() {
		long v = getLong();
		if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
			throw new CertificateException(202, "Value out of range for config property \"" + name + "\".");
		return (int) v;
	}

	public int getIntValue() {
		return getInt();
	}
}
