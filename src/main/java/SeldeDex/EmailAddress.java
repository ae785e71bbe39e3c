package SeldeDex;

/** A mail address with its display name, and a type telling which address list it came from. */
public class EmailAddress {
	public final String name;
	public final String address;
	public final String comment;
	public int type;

	public EmailAddress(String name, String address, String comment, int type) {
		this.name = name == null ? "" : name;
		this.address = address == null ? "" : address;
		this.comment = comment == null ? "" : comment;
		this.type = type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** "Name <address>", or the address alone when there is no name. */
	public String format() {
		return name.length() == 0 ? address : name + " <" + address + ">";
	}
}
