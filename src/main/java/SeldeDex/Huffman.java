/*
 * Turns strings into HPACK Huffman bytes and back, calling Jetty's static encoder and a fresh
 * decoder for each call.
 */
package SeldeDex;

import java.nio.ByteBuffer;

import org.eclipse.jetty.http.compression.EncodingException;
import org.eclipse.jetty.http.compression.HuffmanDecoder;
import org.eclipse.jetty.http.compression.HuffmanEncoder;

/** The HPACK Huffman code (RFC 7541 Appendix B), handed to Jetty's HPACK Huffman coder. */
class Huffman {
	static byte[] encode(String text) {
		// Sized exactly to the coded length, so array() returns just the code bytes.
		ByteBuffer buffer = ByteBuffer.allocate(HuffmanEncoder.octetsNeeded(text));
		HuffmanEncoder.encode(buffer, text);
		return buffer.array();
	}

	static String decode(byte[] data) {
		HuffmanDecoder decoder = new HuffmanDecoder();
		decoder.setLength(data.length);
		try {
			return decoder.decode(ByteBuffer.wrap(data));
		} catch (EncodingException e) {
			throw new CertificateException(1, "COMPRESSION_ERROR: " + e.getMessage());
		}
	}
}
