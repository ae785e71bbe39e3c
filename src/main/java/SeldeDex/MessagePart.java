/*
 * Holds one BODYSTRUCTURE part as immutable public fields. The constructor takes them in the same
 * order as ImapListener.fireMessagePart, so a part's fields map straight onto that event.
 */
package SeldeDex;

/** One part of a message's BODYSTRUCTURE. */
public class MessagePart {
	public final String partId;
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	public final long size;
	public final String contentType;
	public final String filename;
	public final String contentEncoding;
	public final String parameters;
	public final String multipartMode;
	public final String contentDescription;
	public final String contentDisposition;

	public MessagePart(String partId, long size, String contentType, String filename, String contentEncoding, String parameters, String multipartMode, String contentDescription, String contentDisposition) {
		this.partId = partId;
		this.size = size;
		this.contentType = contentType;
		this.filename = filename;
		this.contentEncoding = contentEncoding;
		this.parameters = parameters;
		this.multipartMode = multipartMode;
		this.contentDescription = contentDescription;
		this.contentDisposition = contentDisposition;
	}
}
