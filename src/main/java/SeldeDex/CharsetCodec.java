package SeldeDex;

/** The header codec with the byte and text conversions a protocol client uses. */
class CharsetCodec extends MimeHeaderCodec {
	CharsetCodec() {
		super(false);
	}

	String decode(byte[] data) {
		return decodeBytes(data);
	}

	String decodeRange(byte[] data, int offset, int count) {
		return decodeBytes(data, offset, offset + count);
	}

	byte[] encode(String text) {
		return encodeString(text);
	}

	/** Decodes text that holds raw bytes, one char per byte, with the charset. */
	String decodeRaw(String raw) {
		return decodeBytes(CodecUtils.toBytes(raw));
	}

	/** "name" followed by the value as encoded words, folded at maxLineLength. */
	String foldHeader(String name, String value, int maxLineLength) {
		return encodeHeaderValue(name, value, maxLineLength);
	}
}
