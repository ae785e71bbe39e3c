/*
 * Callbacks an IMAP component raises: connection and transfer progress, protocol trail lines, and
 * the results of mailbox listings, message fetches and body structures.
 */
package SeldeDex;

/** Events of an IMAP session. */
public interface ImapListener extends ListenerBase {
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
	public void fireEndTransfer(int direction);
	public void fireHeader(String field, String value);
	/** Setting exitIdle[0] ends IDLE. */
	public void fireIdleInfo(String message, boolean[] exitIdle);
	public void fireMailboxACL(String mailbox, String identifier, String rights);
	public void fireMailboxList(String mailbox, String delimiter, String flags);
	/**
	 * Takes the same fields as MessageInfo, in the same order, without the Gmail ones.
	 */
	public void fireMessageInfo(String messageId, String subject, String messageDate, String from, String flags, long size);
	/**
	 * Takes the same nine fields, in the same order, as a MessagePart.
	 */
	public void fireMessagePart(String partId, long size, String contentType, String filename, String contentEncoding, String parameters, String multipartMode, String contentDescription, String contentDisposition);
	public void firePITrail(int direction, String message);
	public void fireStartTransfer(int direction);
	public void fireTransfer(int direction, long bytesTransferred, int percentDone, String text);
}
