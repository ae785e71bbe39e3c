package SeldeDex;

import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The Rijndael core for blocks of 16, 24 or 32 bytes, handed to BouncyCastle's RijndaelEngine.
 * expandKey keeps the key in a table (its length, then its bytes packed four to an int) and
 * returns the round count; the engine derives the round keys.
 */
class CodecTables {
	static final int DEFAULT_BLOCK_SIZE = 16;

	static int expandKey(byte[] key, int blockSize, int[] encryptTable, int[] decryptTable) {
		if (key.length != 16 && key.length != 24 && key.length != 32) throw new CertificateException(202, "Rijndael keys are 16, 24 or 32 bytes.");
		if (blockSize != 16 && blockSize != 24 && blockSize != 32) throw new CertificateException(202, "Rijndael blocks are 16, 24 or 32 bytes.");
		int[][] tables = { encryptTable, decryptTable };
		for (int t = 0; t < 2; t++) {
			tables[t][0] = key.length;
			for (int i = 0; i < key.length; i++) tables[t][1 + i / 4] |= (key[i] & 0xFF) << (24 - 8 * (i % 4));
		}
		return Math.max(key.length, blockSize) / 4 + 6;
	}

	private static void run(boolean encrypt, byte[] block, int[] table, int blockSize) {
		byte[] key = new byte[table[0]];
		for (int i = 0; i < key.length; i++) key[i] = (byte) (table[1 + i / 4] >>> (24 - 8 * (i % 4)));
		RijndaelEngine engine = new RijndaelEngine(blockSize * 8);
		engine.init(encrypt, new KeyParameter(key));
		engine.processBlock(block, 0, block, 0);
	}

	static void encryptBlock(byte[] block, int[] table, int rounds, int blockSize) {
		run(true, block, table, blockSize);
	}

	static void decryptBlock(byte[] block, int[] table, int rounds, int blockSize) {
		run(false, block, table, blockSize);
	}
}
