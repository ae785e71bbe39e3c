/*
 * Compresses generated ASCII text with java.util.zip.Deflater, then parses the output with
 * BitReader and DeflateDynamicBlock. The block header must be read, and the literal tree it builds
 * must decode the input's first four bytes.
 */
package SeldeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.zip.Deflater;

import org.junit.Test;

/** The dynamic block header of java.util.zip output, read and used to decode the first literals. */
public class DeflateDynamicBlockTest {
	@Test
	public void readsHeaderOfZipOutput() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 40; i++) text.append("sea state ").append(i % 7).append(", wind ").append(i * 3 % 11).append(" knots; ");
		byte[] input = text.toString().getBytes("US-ASCII");
		// With nowrap set to true, the output is raw deflate with no zlib header, so the first
		// bits read are the block header.
		Deflater deflater = new Deflater(9, true);
		deflater.setInput(input);
		deflater.finish();
		byte[] out = new byte[4096];
		int length = deflater.deflate(out);
		deflater.end();

		BitReader reader = new BitReader(out, 0, length);
		assertEquals(1, reader.readBits(1)); // final block
		assertEquals(2, reader.readBits(2)); // dynamic Huffman codes
		DeflateDynamicBlock block = new DeflateDynamicBlock();
		assertTrue(block.readHeader(reader));
		HuffmanTree literals = block.getLiteralTree();
		// The opening bytes have nothing earlier to copy from, so they are coded as literals equal
		// to the input bytes.
		for (int i = 0; i < 4; i++) assertEquals(input[i], literals.decodeSymbol(reader));
	}
}
