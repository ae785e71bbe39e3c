package SeldeDex;

/** A block cipher mode whose core step may also go by transform. */
abstract class StreamCipherMode extends BlockCipherMode {
	StreamCipherMode(byte[] iv, int blockSize, int feedbackSize, int mode, int padding) {
		super(iv, blockSize, feedbackSize, mode, padding);
	}

	/** Runs the core over block, in place. */
	protected void transform() throws Exception {
		transformBlock();
	}
}
