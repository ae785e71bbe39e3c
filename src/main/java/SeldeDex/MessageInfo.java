/*
 * Holds one message's FETCH results as immutable public fields, set once by the constructor in
 * declaration order.
 */
package SeldeDex;

/** What a FETCH told about one message. */
public class MessageInfo {
	public final String messageId;
	public final String subject;
	public final String date;
	public final String from;
	public final String flags;
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	public final long size;
	public final String gmailMessageId;
	public final String gmailThreadId;
	public final String gmailLabels;

	public MessageInfo(String messageId, String subject, String date, String from, String flags, long size, String gmailMessageId, String gmailThreadId, String gmailLabels) {
		this.messageId = messageId;
		this.subject = subject;
		this.date = date;
		this.from = from;
		this.flags = flags;
		this.size = size;
		this.gmailMessageId = gmailMessageId;
		this.gmailThreadId = gmailThreadId;
		this.gmailLabels = gmailLabels;
	}
}
