/*
 * Converts between one decoded and one encoded byte array. setFormat picks base64 (1) or
 * quoted-printable (2), and encode or decode then fills one array from the other, so the matching
 * setter must run first. Decoding errors of either format leave as CertificateException code 202.
 */
package SeldeDex;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Encodes and decodes data in format 1 (base64) or 2 (quoted-printable). Base64 is handed to
 * java.util.Base64.
 */
class Base64Codec {
	private int format = 1;
	private boolean lineBreaks = true;
	private byte[] decodedData = new byte[0];
	private byte[] encodedData = new byte[0];

	/** The codec raises no events, so the listener and the sync object are not kept. */
	Base64Codec(Object listener, Object syncObject) {
	}

	public void setFormat(int format) {
		if (format != 1 && format != 2) throw new CertificateException(202, "Unknown encoding format " + format + ".");
		this.format = format;
	}

	/** Whether encoded output is cut into 76-character lines. */
	public void setLineBreaks(boolean lineBreaks) {
		this.lineBreaks = lineBreaks;
	}

	public void setDecodedData(byte[] data) {
		decodedData = data == null ? new byte[0] : data;
	}

	public byte[] getDecodedData() {
		return decodedData;
	}

	public void setEncodedData(byte[] data) {
		encodedData = data == null ? new byte[0] : data;
	}

	public byte[] getEncodedData() {
		return encodedData;
	}

	public void encode() {
		if (format == 1) {
			// The MIME encoder cuts output into 76-character lines joined by CRLF; the basic
			// encoder writes one unbroken line.
			Base64.Encoder encoder = lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder();
			encodedData = encoder.encode(decodedData);
		} else {
			encodedData = encodeQuotedPrintable(decodedData);
		}
	}

	/**
	 * Decodes the encoded data; with lenient set to 1, characters that cannot be part of the
	 * encoding are skipped instead of failing.
	 */
	public void decode(int lenient) {
		try {
			if (format == 1) {
				// The MIME decoder skips characters outside the base64 alphabet, such as line
				// breaks, while the basic decoder rejects them.
				decodedData = (lenient == 1 ? Base64.getMimeDecoder() : Base64.getDecoder()).decode(encodedData);
			} else {
				decodedData = decodeQuotedPrintable(encodedData, lenient == 1);
			}
		} catch (IllegalArgumentException e) {
			throw new CertificateException(202, "Invalid encoded data: " + e.getMessage());
		}
	}

	private byte[] encodeQuotedPrintable(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int lineLength = 0;
		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xFF;
			// A CRLF pair in the data is a hard line break: it is copied as is and the line length
			// restarts at zero.
			if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
				out.write('\r');
				out.write('\n');
				i++;
				lineLength = 0;
				continue;
			}
			boolean lineEnd = i + 1 == data.length || data[i + 1] == '\r';
			// Space or tab right before a CR or the end of data is escaped so it is not lost as
			// trailing whitespace; '=' and bytes outside 33..126 are always escaped, e.g. 0xE9
			// becomes "=E9".
			boolean plain = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd);
			int width = plain ? 1 : 3;
			// A soft break "=" CRLF goes in before an item would pass 75 characters, so no line
			// passes 76 with its '='.
			if (lineBreaks && lineLength + width > 75) {
				out.write('=');
				out.write('\r');
				out.write('\n');
				lineLength = 0;
			}
			if (plain) {
				out.write(b);
			} else {
				out.write('=');
				out.write(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
				out.write(Character.toUpperCase(Character.forDigit(b & 15, 16)));
			}
			lineLength += width;
		}
		return out.toByteArray();
	}

	private static byte[] decodeQuotedPrintable(byte[] data, boolean lenient) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++) {
			int b = data[i];
			if (b != '=') {
				out.write(b);
				continue;
			}
			if (i + 1 < data.length && (data[i + 1] == '\r' || data[i + 1] == '\n')) {
				// soft line break
				i += (i + 2 < data.length && data[i + 1] == '\r' && data[i + 2] == '\n') ? 2 : 1;
				continue;
			}
			// Both hex digits must exist, in either case; otherwise lenient mode keeps '=' as a
			// literal byte and goes on with the next one.
			int hi = i + 2 < data.length ? Character.digit(data[i + 1], 16) : -1;
			int lo = hi >= 0 ? Character.digit(data[i + 2], 16) : -1;
			if (hi < 0 || lo < 0) {
				if (!lenient) throw new IllegalArgumentException("bad quoted-printable escape at " + i);
				out.write(b);
				continue;
			}
			out.write((hi << 4) | lo);
			i += 2;
		}
		return out.toByteArray();
	}
}
