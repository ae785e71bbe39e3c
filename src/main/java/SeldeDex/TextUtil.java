package SeldeDex;

import java.nio.charset.StandardCharsets;

/** Byte and string helpers for protocol fields; strings map one char to one byte. */
class TextUtil {
	static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] getBytes(String text) {
		return toBytes(text);
	}

	static String fromBytes(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	/** Exactly length bytes from offset as text. */
	static String extractString(byte[] data, int offset, int length) {
		return new String(data, offset, length, StandardCharsets.ISO_8859_1);
	}

	/** Up to length bytes from offset as text, stopping at a NUL byte. */
	static String readString(byte[] data, int offset, int length) {
		int end = offset;
		while (end < offset + length && end < data.length && data[end] != 0) end++;
		return extractString(data, offset, end - offset);
	}

	/** The unsigned big-endian number in length bytes at offset. */
	static int readInt(byte[] data, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) value = (value << 8) | (data[offset + i] & 0xFF);
		return value;
	}

	static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	static String normalize(String text) {
		return text == null ? "" : text;
	}

	/** True when text has a character outside US-ASCII. */
	static boolean needsEncoding(String text) {
		if (text == null) return false;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) >= 0x80) return true;
		}
		return false;
	}
}
