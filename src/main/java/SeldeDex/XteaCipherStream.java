/*
 * Block-mode wrapper whose per-block step calls CipherCore.processBlock on the current block,
 * using subkeys and tables expanded once from the key in the constructor.
 */
package SeldeDex;

class XteaCipherStream extends BlockCipherMode {
	private int[] subKeys = new int[40];
	private int[] sBoxes = new int[1024];

	XteaCipherStream(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 16, 16, mode, padding);
		CipherCore.expandKey(key, this.subKeys, this.sBoxes);
		this.keyScheduled = true;
		this.initialized = true;
	}

	@Override
	protected void process() throws Exception {
		CipherCore.processBlock(this.block, this.subKeys, this.sBoxes);
	}
}
