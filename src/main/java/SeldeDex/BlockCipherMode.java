package SeldeDex;

/**
 * What the block cipher classes share: the IV, the block and feedback sizes, the mode and padding
 * codes, the key state flags, and the block the core transforms in place (buffer and block are
 * the same array). Modes 3 and 4 encrypt; the others decrypt.
 */
abstract class BlockCipherMode {
	protected byte[] iv;
	protected int blockSize;
	protected int feedbackSize;
	protected int mode;
	protected int padding;
	protected byte[] buffer;
	protected byte[] block;
	protected boolean encrypting = false;
	protected boolean isBlock = false;
	protected boolean keySet = false;
	protected boolean ivSet = false;
	protected boolean keyScheduled = false;
	protected boolean initialized = false;

	BlockCipherMode(byte[] iv, int blockSize, int feedbackSize, int mode, int padding) {
		this.iv = iv;
		this.blockSize = blockSize;
		this.feedbackSize = feedbackSize;
		this.mode = mode;
		this.padding = padding;
		this.buffer = this.block = new byte[blockSize];
	}

	/** Runs the core over buffer, in place. */
	protected void transformBlock() throws Exception {
		process();
	}

	/** The core step of classes that run it under this name. */
	protected void process() throws Exception {
		throw new CryptoException("No block core.");
	}
}
