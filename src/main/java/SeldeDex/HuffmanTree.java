package SeldeDex;

/** A canonical deflate Huffman code (RFC 1951 3.2.2) built from the code length of each symbol. */
class HuffmanTree {
	private static final int MAX_BITS = 15;
	private final int[] countPerLength = new int[MAX_BITS + 1];
	private final int[] symbols;

	HuffmanTree(byte[] codeLengths) throws CertificateException {
		for (int i = 0; i < codeLengths.length; i++) countPerLength[codeLengths[i]]++;
		countPerLength[0] = 0;
		int left = 1;
		for (int len = 1; len <= MAX_BITS; len++) {
			left = (left << 1) - countPerLength[len];
			if (left < 0) throw new CertificateException(101, "Over-subscribed Huffman code lengths.");
		}
		int[] offsets = new int[MAX_BITS + 2];
		for (int len = 1; len <= MAX_BITS; len++) offsets[len + 1] = offsets[len] + countPerLength[len];
		symbols = new int[offsets[MAX_BITS + 1]];
		for (int i = 0; i < codeLengths.length; i++) {
			if (codeLengths[i] != 0) symbols[offsets[codeLengths[i]]++] = i;
		}
	}

	/** The next symbol, or -1 when the input ends inside its code (nothing is consumed then). */
	int decodeSymbol(BitReader reader) throws CertificateException {
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len <= MAX_BITS; len++) {
			int bits = reader.peekBits(len);
			if (bits < 0) return -1;
			// codes are packed first bit first, so the newest bit is the lowest of the next code bit
			code = (code << 1) | ((bits >>> (len - 1)) & 1);
			int count = countPerLength[len];
			if (code - first < count) {
				reader.dropBits(len);
				return symbols[index + code - first];
			}
			index += count;
			first = (first + count) << 1;
		}
		throw new CertificateException(101, "Invalid Huffman code.");
	}
}
