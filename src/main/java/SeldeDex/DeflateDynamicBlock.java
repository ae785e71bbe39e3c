/*
 * Reads the header of a dynamic Huffman deflate block as a resumable state machine. Each stage
 * stores its progress in fields, so when input runs out readHeader returns false and a later call
 * continues from the same stage. The stages read the literal and distance counts, the code-length
 * code lengths in permuted order, and then all literal and distance lengths, which are decoded
 * with a tree built from those code lengths. The two length sets then back getLiteralTree and
 * getDistanceTree.
 */
package SeldeDex;

public class DeflateDynamicBlock {
	private static int[] CODE_LENGTH_ORDER = new int[19];

	int symbol;
	int position;
	int codeLengthCount;
	int symbolState;
	private int literalCount;
	private int distanceCount;
	private byte[] allLengths;
	private byte[] literalLengths;
	private byte[] distanceLengths;
	private byte[] codeLengthLengths;
	private HuffmanTree codeLengthTree;
	byte flags = 0;
	int state;

	public DeflateDynamicBlock() {
		// Every instance rewrites the shared static order table, so it is filled before state 3
		// indexes it.
		CODE_LENGTH_ORDER = this.getCodeLengthOrder();
		this.state = 0;
	}

	public int[] getCodeLengthOrder() {
		int[] order = new int[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
		return order;
	}

	/**
	 * symbolState 6 means the next symbol must be decoded; 7 means a symbol is decoded but its
	 * repeat bits are not yet read, so a resumed call does not decode it again. Returns false when
	 * input runs out. An index outside lengths, such as a code 16 at position 0 or a repeat past
	 * the end, throws, and readHeader turns that into code 101.
	 */
	boolean readCodeLengths(BitReader reader, byte[] lengths, HuffmanTree tree) throws ArrayIndexOutOfBoundsException {
		while (true) {
			while (this.position < lengths.length) {
				if (this.symbolState == 6) {
					this.symbol = tree.decodeSymbol(reader);
					if (this.symbol == -1) {
						return false;
					}

					this.symbolState = 7;
				}

				int count;
				switch (this.symbol) {
				case 16:
					byte previous = lengths[this.position - 1];
					count = reader.fetchBits(2) + 3;
					// A missing repeat field shows up here as -1 + 3 = 2, so the symbol is kept
					// for retry.
					if (count == 2) {
						return false;
					}

					this.symbolState = 6;

					while (count-- > 0) {
						lengths[this.position++] = previous;
					}
					break;
				case 17:
					count = reader.fetchBits(3) + 3;
					if (count == 2) {
						return false;
					}

					this.symbolState = 6;

					while (count-- > 0) {
						lengths[this.position++] = 0;
					}
					break;
				case 18:
					count = reader.fetchBits(7) + 11;
					// Here an absent field gives -1 + 11 = 10.
					if (count == 10) {
						return false;
					}

					this.symbolState = 6;

					while (count-- > 0) {
						lengths[this.position++] = 0;
					}
					break;
				default:
					lengths[this.position++] = (byte) this.symbol;
					this.symbolState = 6;
				}
			}

			return true;
		}
	}

	public boolean readHeader(BitReader reader) throws CertificateException {
		try {
			int value;
			// the states fall through so that parsing can resume where it ran out of input
			switch (this.state) {
			case 0:
				value = reader.readBits(5);
				if (value == -1) {
					return false;
				}

				// For example, a field of 29 gives 286 literal/length codes.
				this.literalCount = value + 257;
				this.state = 1;
			case 1:
				value = reader.readBits(5);
				if (value == -1) {
					return false;
				}

				this.distanceCount = value + 1;
				this.state = 2;
				this.allLengths = new byte[this.literalCount + this.distanceCount];
			case 2:
				value = reader.readBits(4);
				if (value == -1) {
					return false;
				}

				this.codeLengthCount = value + 4;
				this.codeLengthLengths = new byte[19];
				this.position = 0;
				this.state = 3;
			case 3:
				while (this.position < this.codeLengthCount) {
					value = reader.fetchBits(3);
					if (value == -1) {
						return false;
					}

					// The i-th 3-bit length goes to the slot named by the fixed order table, and
					// unread slots stay zero.
					this.codeLengthLengths[CODE_LENGTH_ORDER[this.position]] = (byte) value;
					++this.position;
				}

				this.codeLengthTree = new HuffmanTree(this.codeLengthLengths);
				this.position = 0;
				this.state = 4;
				this.symbolState = 6;
			case 4:
				if (!this.readCodeLengths(reader, this.allLengths, this.codeLengthTree)) {
					return false;
				}

				// Splits the combined run: the first literalCount entries are literal lengths and
				// the rest are distance lengths.
				this.literalLengths = new byte[this.literalCount];
				this.distanceLengths = new byte[this.distanceCount];
				System.arraycopy(this.allLengths, 0, this.literalLengths, 0, this.literalLengths.length);
				System.arraycopy(this.allLengths, this.literalLengths.length, this.distanceLengths, 0, this.distanceLengths.length);
			default:
				return true;
			}
		} catch (Exception e) {
			if (e instanceof CertificateException) {
				throw (CertificateException) e;
			} else {
				throw new CertificateException(101, "Error in file header");
			}
		}
	}

	/**
	 * Builds a new tree on each call; call this only after readHeader has returned true.
	 */
	public HuffmanTree getLiteralTree() throws CertificateException {
		return new HuffmanTree(this.literalLengths);
	}

	public HuffmanTree getDistanceTree() throws CertificateException {
		return new HuffmanTree(this.distanceLengths);
	}
}
