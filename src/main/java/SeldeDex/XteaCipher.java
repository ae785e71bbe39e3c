/*
 * Provides an eight-byte block transform in the XTEA style that works in place. The block is two
 * big-endian words and the key is four big-endian words, with a caller-chosen round count and one
 * of two mixing formulas. Decryption runs the same rounds backwards from the final sum.
 */
package SeldeDex;

public class XteaCipher extends CipherAlgorithm {
	private static int readInt(byte[] data, int offset) {
		// Big-endian: bytes 01 02 03 04 give 0x01020304. Each byte is masked after shifting, so
		// sign extension cannot leak into higher bits.
		return (data[offset + 0] << 24 & -16777216) + (data[offset + 1] << 16 & 16711680) + (data[offset + 2] << 8 & '\uff00') + (data[offset + 3] << 0 & 255);
	}

	private static void writeInt(int value, byte[] data, int offset) {
		data[offset + 0] = (byte) (value >>> 24);
		data[offset + 1] = (byte) (value >>> 16);
		data[offset + 2] = (byte) (value >>> 8);
		data[offset + 3] = (byte) (value >>> 0);
	}

	/**
	 * Needs at least 16 bytes in keyBytes and four ints in key.
	 */
	static void readKey(byte[] keyBytes, int[] key) {
		for (int index = 0; index < 4; ++index) {
			key[index] = readInt(keyBytes, index * 4);
		}

	}

	/**
	 * Encrypts the first 8 bytes of buf in place. The left half uses the key word chosen by the
	 * low two bits of sum; the right half uses the word chosen by bits 11 and 12 after sum
	 * advances by delta.
	 */
	static void encrypt(byte[] buf, int[] key, int rounds, int variant) {
		int left = readInt(buf, 0);
		int right = readInt(buf, 4);
		int sum = 0;
		int delta = -1640531527;
		int round;
		if (variant == 0) {
			// this variant adds before xoring the shifted halves
			for (round = 0; round < rounds; ++round) {
				left += right << 4 ^ (right >>> 5) + right ^ sum + key[sum & 3];
				sum += delta;
				right += left << 4 ^ (left >>> 5) + left ^ sum + key[sum >>> 11 & 3];
			}
		} else {
			for (round = 0; round < rounds; ++round) {
				left += (right << 4 ^ right >>> 5) + right ^ sum + key[sum & 3];
				sum += delta;
				right += (left << 4 ^ left >>> 5) + left ^ sum + key[sum >>> 11 & 3];
			}
		}

		writeInt(left, buf, 0);
		writeInt(right, buf, 4);
	}

	static void decrypt(byte[] buf, int[] key, int rounds, int variant) {
		// The 32-round constant equals 32 × delta wrapped to 32 bits, so both branches start from
		// the sum that encryption ends with.
		int sum = rounds == 32 ? -957401312 : rounds * -1640531527;
		int left = readInt(buf, 0);
		int right = readInt(buf, 4);
		int delta = -1640531527;
		int round;
		if (variant == 0) {
			// Each round undoes the encryption steps in reverse order: right first with the
			// current sum, then sum steps back, then left.
			for (round = 0; round < rounds; ++round) {
				right -= left << 4 ^ (left >>> 5) + left ^ sum + key[sum >>> 11 & 3];
				sum -= delta;
				left -= right << 4 ^ (right >>> 5) + right ^ sum + key[sum & 3];
			}
		} else {
			for (round = 0; round < rounds; ++round) {
				right -= (left << 4 ^ left >>> 5) + left ^ sum + key[sum >>> 11 & 3];
				sum -= delta;
				left -= (right << 4 ^ right >>> 5) + right ^ sum + key[sum & 3];
			}
		}

		writeInt(left, buf, 0);
		writeInt(right, buf, 4);
	}
}
