package SeldeDex;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The CAST-128 core (RFC 2144: 8-byte blocks, 12 rounds for keys up to 80 bits, else 16),
 * handed to BouncyCastle's CAST5Engine. expandKey keeps the zero-padded key in the rotation key
 * array; the engine derives its subkeys from it.
 */
class AesCore {
	static int expandKey(byte[] key, int[] maskingKeys, byte[] rotationKeys) {
		if (key.length < 5 || key.length > 16) throw new CertificateException(202, "CAST-128 keys are 5 to 16 bytes.");
		java.util.Arrays.fill(rotationKeys, (byte) 0);
		System.arraycopy(key, 0, rotationKeys, 0, key.length);
		return key.length <= 10 ? 12 : 16;
	}

	private static void run(boolean encrypt, byte[] block, byte[] rotationKeys, int rounds) {
		// a key of 10 bytes or less is zero padded, so the first 10 bytes give the same cipher
		byte[] key = java.util.Arrays.copyOf(rotationKeys, rounds == 12 ? 10 : 16);
		BlockCipher engine = new CAST5Engine();
		engine.init(encrypt, new KeyParameter(key));
		engine.processBlock(block, 0, block, 0);
	}

	static void encryptBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds) {
		run(true, block, rotationKeys, rounds);
	}

	static void decryptBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds) {
		run(false, block, rotationKeys, rounds);
	}
}
