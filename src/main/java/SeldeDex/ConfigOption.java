package SeldeDex;

/** A configuration setting as the UDP components read it. */
class ConfigOption extends PropertySet {
	ConfigOption(String setting) {
		super(setting);
	}

	public boolean nameIs(String other) {
		return hasName(other);
	}

	public boolean isGet() {
		return isQuery();
	}

	public boolean booleanValue() {
		return getBoolean();
	}

	public int intValue() {
		return getInt();
	}
}
