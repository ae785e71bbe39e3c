package SeldeDex;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * A multipart body built from MimePart objects. State 5 starts a new body (the part list is
 * emptied); state 4 marks the part list complete, after which getEncType gives the encoded body.
 */
class MultipartBody {
	private final Vector parts = new Vector();
	private final String boundary;
	private int limit = -1;
	private int state = 5;

	MultipartBody(Object listener, Object syncObject) {
		byte[] random = new byte[12];
		new SecureRandom().nextBytes(random);
		StringBuilder b = new StringBuilder("----=_Part_");
		for (int i = 0; i < random.length; i++) b.append(Integer.toHexString((random[i] & 0xFF) | 0x100).substring(1));
		boundary = b.toString();
	}

	/** The largest body in bytes; -1 for no limit. */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setState(int state) {
		if (state == 5) release();
		this.state = state;
	}

	public Vector getParts() {
		return parts;
	}

	public String getBoundary() {
		return boundary;
	}

	/** The encoded body, one char per byte. A form field part carries its value (getFieldName). */
	public String getEncType() throws CertificateException {
		if (state != 4) throw new CertificateException(202, "The multipart body is not complete.");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			MimePart part = (MimePart) parts.elementAt(i);
			body.append("--").append(boundary).append("\r\n").append(part.getHeaders());
			if (part.getContentType().length() > 0) body.append("Content-Type: ").append(part.getContentType()).append("\r\n");
			body.append("\r\n");
			body.append(part instanceof FormDataPart2 ? ((FormDataPart2) part).getFieldName() : part.getText());
			body.append("\r\n");
			if (limit >= 0 && body.length() > limit) throw new CertificateException(202, "The multipart body exceeds its limit of " + limit + " bytes.");
		}
		return body.append("--").append(boundary).append("--\r\n").toString();
	}

	/** Closes the parts' streams and empties the part list. */
	public void release() {
		for (int i = 0; i < parts.size(); i++) {
			InputStream in = ((MimePart) parts.elementAt(i)).getInputStream();
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				// released anyway
			}
		}
		parts.clear();
	}
}
