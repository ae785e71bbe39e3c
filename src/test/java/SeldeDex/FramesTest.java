/*
 * Builds HTTP/2 frames, encodes them to bytes and decodes those bytes back, checking both the
 * exact wire form and the decoded fields. The headers test has no list of its own to give the
 * frame: it resets the static Connection.headerTable and Connection.headers first, so state left
 * by an earlier test cannot change the encoded block or the table index.
 */
package SeldeDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** HTTP/2 frames written and read back; the header block against RFC 7541 C.4.1. */
public class FramesTest {
	@Test
	public void dataFrameRoundTrip() {
		// A DATA frame for stream 5 carrying four bytes, with END_STREAM set.
		DataFrame out = new DataFrame();
		out.setStreamId(5);
		out.copyData("ahoy".getBytes(), 0, 4);
		out.setEndStream();
		byte[] wire = out.encode();
		// The 9-byte frame header is a 3-byte length (0,0,4), type 0, flags 1 for END_STREAM and a
		// 4-byte stream id (0,0,0,5), followed by the four payload bytes.
		assertArrayEquals(new byte[] { 0, 0, 4, 0, 1, 0, 0, 0, 5, 'a', 'h', 'o', 'y' }, wire);

		DataFrame in = new DataFrame();
		in.decode(wire);
		assertEquals(5, in.getStreamId());
		assertTrue(in.isEndStream());
		assertArrayEquals("ahoy".getBytes(), in.getData());
	}

	@Test
	public void headersFrameMatchesHpackExample() {
		Connection.headerTable = new HeaderTable();
		Connection.headers = new Vector();
		Connection.headers.add(new Header(":method", "GET"));
		Connection.headers.add(new Header(":scheme", "http"));
		Connection.headers.add(new Header(":path", "/"));
		Connection.headers.add(new Header(":authority", "www.example.com"));
		HeadersFrame out = new HeadersFrame();
		out.setStreamId(1);
		out.markEndHeaders();
		byte[] wire = out.encode();

		byte[] block = { (byte) 0x82, (byte) 0x86, (byte) 0x84, 0x41, (byte) 0x8c, (byte) 0xf1, (byte) 0xe3, (byte) 0xc2, (byte) 0xe5,
				(byte) 0xf2, 0x3a, 0x6b, (byte) 0xa0, (byte) 0xab, (byte) 0x90, (byte) 0xf4, (byte) 0xff };
		// The first 9 bytes are the frame header, so the header block starts at offset 9.
		byte[] payload = new byte[wire.length - 9];
		System.arraycopy(wire, 9, payload, 0, payload.length);
		assertArrayEquals(block, payload);

		HeadersFrame in = new HeadersFrame();
		in.decode(wire);
		assertTrue(in.isEndHeaders());
		// Decoding must give back the same header list, and the encoded literal now sits at index
		// 62, the first dynamic slot after the 61 static entries.
		assertEquals(Connection.headers, in.getHeaders());
		// the literal with incremental indexing went into the dynamic table
		assertEquals(62, Connection.headerTable.indexOf(new Header(":authority", "www.example.com")));
	}
}
