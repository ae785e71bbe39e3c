package SeldeDex;

/** A configuration setting as the HTTP components read it; isEnabled means a read. */
class Config extends PropertySet {
	Config(String setting) {
		super(setting);
	}

	public boolean hasOption(String other) {
		return hasName(other);
	}

	public boolean isEnabled() {
		return isQuery();
	}
}
