package SeldeDex;

/** A mailbox from a LIST or LSUB reply. */
public class MailboxInfo {
	public final String name;
	public final String delimiter;
	public final String flags;

	public MailboxInfo(String name, String delimiter, String flags) {
		this.name = name;
		this.delimiter = delimiter;
		this.flags = flags;
	}
}
