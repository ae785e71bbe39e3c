package SeldeDex;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** Triple DES (encrypt with key 1, decrypt with key 2, encrypt with key 3), handed to BouncyCastle's DESedeEngine. */
class TripleDesCore {
	static void crypt(byte[] block, int[] key1, int[] key2, int[] key3) {
		byte[] key = new byte[24];
		System.arraycopy(DesKeyLoader.keyBytes(key1), 0, key, 0, 8);
		System.arraycopy(DesKeyLoader.keyBytes(key2), 0, key, 8, 8);
		System.arraycopy(DesKeyLoader.keyBytes(key3), 0, key, 16, 8);
		DESedeEngine engine = new DESedeEngine();
		engine.init(true, new KeyParameter(key));
		engine.processBlock(block, 0, block, 0);
	}
}
