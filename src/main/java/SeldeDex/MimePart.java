package SeldeDex;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * One part of a MIME body: its name (given by setContent or setPartName), a value with
 * parameters, a content disposition, a file name, header lines and an encoding type, and content
 * from a stream, a local file or the value.
 */
public class MimePart implements Cloneable {
	private String name = "";
	private String value = "";
	protected Vector parameters = new Vector();
	private String contentDisposition = "";
	private String fileName = "";
	private String localFile = "";
	private String headers = "";
	private int encodingType = 0;
	private InputStream contentStream = null;

	public String getName() {
		return name;
	}

	/** Sets the part's name. */
	public void setContent(String content) {
		name = content == null ? "" : content;
	}

	public void setPartName(String partName) {
		setContent(partName);
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public void setContentDisposition(String disposition) {
		contentDisposition = disposition == null ? "" : disposition;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName == null ? "" : fileName;
	}

	public void setLocalFile(String path) {
		localFile = path == null ? "" : path;
	}

	/**
	 * Header lines written before the part's content, each ending in CRLF: those set, or else a
	 * Content-Disposition line made from the disposition, name and file name.
	 */
	public String getHeaders() {
		if (headers.length() > 0 || contentDisposition.length() == 0) return headers;
		return "Content-Disposition: " + contentDisposition + (name.length() > 0 ? "; name=\"" + name + "\"" : "")
				+ (fileName.length() > 0 ? "; filename=\"" + fileName + "\"" : "") + "\r\n";
	}

	public void setHeaders(String headers) {
		this.headers = headers == null ? "" : headers;
	}

	/** 0: the content goes as it is. */
	public void setEncodingType(int type) {
		encodingType = type;
	}

	public void setContentStream(InputStream stream) {
		contentStream = stream;
	}

	/** The content: the stream set, else the local file opened, else null. */
	public InputStream getInputStream() {
		if (contentStream != null || localFile.length() == 0) return contentStream;
		try {
			return new FileInputStream(localFile);
		} catch (IOException e) {
			throw new CertificateException(127, "Cannot open local file: " + CertificateException.describe(e));
		}
	}

	/** The content read in full; without a stream or file, the value, or else getDefaultValue(). */
	public byte[] getBytes() {
		InputStream in = getInputStream();
		if (in == null) return CodecUtils.toBytes(value.length() > 0 ? value : getDefaultValue());
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;) out.write(chunk, 0, n);
			if (in != contentStream) in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new CertificateException(129, "Cannot read part content: " + CertificateException.describe(e));
		}
	}

	/** The content as text, one char per byte. */
	public String getText() {
		return CodecUtils.fromBytes(getBytes());
	}

	protected String getContentType() {
		return "application/octet-stream";
	}

	protected String getDefaultValue() {
		return "";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		MimePart copy = (MimePart) super.clone();
		copy.parameters = (Vector) parameters.clone();
		return copy;
	}
}
