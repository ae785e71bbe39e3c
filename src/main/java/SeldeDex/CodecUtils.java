package SeldeDex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Text, charset and encoding helpers. toBytes/fromBytes map one char to one byte (ISO-8859-1);
 * getBytes/getString use a named charset, UTF-8 when none is given.
 */
class CodecUtils {
	static final byte[] CR = { 13 };
	static final byte[] LF = { 10 };
	static final byte[] CRLF = { 13, 10 };

	static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	static String fromBytes(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	static byte[] stringToBytes(String text) {
		return toBytes(text);
	}

	static String bytesToString(byte[] data) {
		return fromBytes(data);
	}

	static byte[] getBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] getBytes(String text, String charset) {
		if (isNullOrEmpty(charset)) return getBytes(text);
		try {
			return text.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new CertificateException(202, "Unsupported charset \"" + charset + "\".");
		}
	}

	static String getString(byte[] data) {
		return getString(data, 0, data.length);
	}

	static String getString(byte[] data, String charset) {
		return getString(data, 0, data.length, charset);
	}

	/** The bytes from start up to end, decoded. */
	static String getString(byte[] data, int start, int end) {
		return new String(data, start, end - start, StandardCharsets.UTF_8);
	}

	static String getString(byte[] data, int start, int end, String charset) {
		if (isNullOrEmpty(charset)) return getString(data, start, end);
		try {
			return new String(data, start, end - start, charset);
		} catch (UnsupportedEncodingException e) {
			throw new CertificateException(202, "Unsupported charset \"" + charset + "\".");
		}
	}

	/** Decodes data with charset, or UTF-8 when charset is null or empty. */
	static String decode(byte[] data, String charset) {
		return getString(data, charset);
	}

	/** Turns text into the string of its UTF-8 bytes, one char per byte, as it goes on the wire. */
	static String encodeValue(String text) {
		return fromBytes(getBytes(text));
	}

	static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	static String normalize(String text) {
		return text == null ? "" : text;
	}

	static String substring(String text, int start, int end) {
		return text.substring(start, end);
	}

	static String toDecimal(int value) {
		return String.valueOf(value);
	}

	/** The hexadecimal value of text, or 0 when it is not one. */
	static int parseHex(String text) {
		try {
			return Integer.parseInt(text.trim(), 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Makes every line break a CRLF: lone CR and lone LF included. */
	static String normalizeLineBreaks(String text) {
		return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
	}

	/** Splits at each separator, keeping empty pieces. */
	static String[] splitAll(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) != -1) {
			parts.add(text.substring(start, at));
			start = at + separator.length();
		}
		parts.add(text.substring(start));
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	static String[] split(String text, String separator, boolean trim) {
		return split(text, separator, trim, false);
	}

	/** Splits at each separator; trim trims the pieces, dropEmpty leaves out empty ones. */
	static String[] split(String text, String separator, boolean trim, boolean dropEmpty) {
		String[] parts = splitAll(text, separator);
		Vector kept = new Vector();
		for (int i = 0; i < parts.length; i++) {
			String part = trim ? parts[i].trim() : parts[i];
			if (!dropEmpty || part.length() > 0) kept.add(part);
		}
		return (String[]) kept.toArray(new String[kept.size()]);
	}

	/**
	 * URL-encodes text as UTF-8. Mode 3 is form encoding, with a space as '+'; other modes write a
	 * space as %20.
	 */
	static String encodeUrl(int mode, String text) {
		String encoded = URLEncoder.encode(normalize(text), StandardCharsets.UTF_8);
		return mode == 3 ? encoded : encoded.replace("+", "%20");
	}

	/** Encodes text (one byte per char) in the given Base64Codec format: 1 base64, 2 quoted-printable. */
	static String encodeBase64(int format, String text) {
		Base64Codec codec = new Base64Codec(null, new Object());
		codec.setFormat(format);
		codec.setLineBreaks(false);
		codec.setDecodedData(toBytes(text));
		codec.encode();
		return fromBytes(codec.getEncodedData());
	}

	static byte[] decodeBase64(String text) {
		return decodeBase64From(text, 0);
	}

	static byte[] fromBase64(String text) {
		return decodeBase64From(text, 0);
	}

	/** Decodes the base64 text that starts at offset, skipping line breaks and other stray characters. */
	static byte[] decodeBase64From(String text, int offset) {
		Base64Codec codec = new Base64Codec(null, new Object());
		codec.setFormat(1);
		codec.setEncodedData(toBytes(text.substring(offset)));
		codec.decode(1);
		return codec.getDecodedData();
	}

	/** False when the code runs on the given platform, where the feature is missing. */
	static boolean isAvailable(Platform platform) {
		return !(platform == Platform.ANDROID && ComponentBase.isDalvik());
	}
}
