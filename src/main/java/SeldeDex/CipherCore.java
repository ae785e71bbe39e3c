package SeldeDex;

import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The Twofish core (16-byte blocks, 40 subkeys, 4 key-dependent S-boxes), handed to
 * BouncyCastle's TwofishEngine. expandKey keeps the key (its length, then its bytes) in the
 * subkey array; the engine derives the subkeys and S-boxes. processBlock encrypts.
 */
class CipherCore {
	static void expandKey(byte[] key, int[] subKeys, int[] sBoxes) {
		if (key.length != 16 && key.length != 24 && key.length != 32) throw new CertificateException(202, "Twofish keys are 16, 24 or 32 bytes.");
		java.util.Arrays.fill(subKeys, 0);
		subKeys[0] = key.length;
		for (int i = 0; i < key.length; i++) subKeys[1 + i / 4] |= (key[i] & 0xFF) << (24 - 8 * (i % 4));
	}

	static void processBlock(byte[] block, int[] subKeys, int[] sBoxes) {
		byte[] key = new byte[subKeys[0]];
		for (int i = 0; i < key.length; i++) key[i] = (byte) (subKeys[1 + i / 4] >>> (24 - 8 * (i % 4)));
		TwofishEngine engine = new TwofishEngine();
		engine.init(true, new KeyParameter(key));
		engine.processBlock(block, 0, block, 0);
	}
}
