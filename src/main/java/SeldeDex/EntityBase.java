package SeldeDex;

/** A named item read from a data service's metadata. */
class EntityBase {
	private final String name;
	protected final int options;

	EntityBase(String name, XmlNavigator reader, int options) {
		this.name = name == null ? "" : name;
		this.options = options;
	}

	public String getName() {
		return name;
	}
}
