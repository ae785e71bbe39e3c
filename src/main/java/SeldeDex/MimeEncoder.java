package SeldeDex;

/** Encodes text for a header as RFC 2047 encoded words where it is not plain ASCII. */
class MimeEncoder {
	static String encode(String text) {
		return MimeHeaderCodec.encodeHeaderValueWith("", text, 76, "");
	}
}
