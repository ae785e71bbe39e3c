package SeldeDex;

/** Loads one 8-byte DES key from key material; the key is kept packed in the first two ints. */
class DesKeyLoader {
	static void loadKey(byte[] keyMaterial, int offset, int[] key) {
		java.util.Arrays.fill(key, 0);
		for (int i = 0; i < 8; i++) key[i / 4] |= (keyMaterial[offset + i] & 0xFF) << (24 - 8 * (i % 4));
	}

	static byte[] keyBytes(int[] key) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) bytes[i] = (byte) (key[i / 4] >>> (24 - 8 * (i % 4)));
		return bytes;
	}
}
