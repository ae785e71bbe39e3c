package SeldeDex;

/**
 * Reads a byte array as deflate packs it: bits from the least significant end of each byte.
 * The read calls return -1, consuming nothing, when too few bits are left.
 */
class BitReader {
	private final byte[] data;
	private final int end;
	private int position;
	private int bitBuffer = 0;
	private int bitCount = 0;

	BitReader(byte[] data, int offset, int length) {
		this.data = data;
		this.position = offset;
		this.end = offset + length;
	}

	/** The next count bits (up to 16) without consuming them, or -1. */
	int peekBits(int count) {
		while (bitCount < count) {
			if (position >= end) return -1;
			bitBuffer |= (data[position++] & 0xFF) << bitCount;
			bitCount += 8;
		}
		return bitBuffer & ((1 << count) - 1);
	}

	void dropBits(int count) {
		bitBuffer >>>= count;
		bitCount -= count;
	}

	/** The next count bits, consumed, or -1. */
	int fetchBits(int count) {
		int value = peekBits(count);
		if (value >= 0) dropBits(count);
		return value;
	}

	int readBits(int count) {
		return fetchBits(count);
	}
}
