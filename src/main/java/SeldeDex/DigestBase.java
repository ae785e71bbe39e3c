package SeldeDex;

import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * A SHA-512 family digest: the eight 64-bit words in state are the starting value, and the
 * result is cut to hashBitLength bits. The compression is BouncyCastle's SHA-512.
 */
public class DigestBase {
	protected int hashBitLength = 512;
	protected long[] state = new long[8];
	private Engine engine = new Engine();

	/** Starts over with the SHA-512 starting value in state. */
	public void initialize() throws CryptoException {
		if (hashBitLength <= 0 || hashBitLength > 512 || hashBitLength % 8 != 0)
			throw new CryptoException("Unsupported hash length " + hashBitLength + ".");
		engine = new Engine();
		state = engine.chainValue();
	}

	/** The digest of data, from the starting value in state. */
	public byte[] computeHash(byte[] data) {
		engine.reset();
		engine.load(state);
		engine.update(data, 0, data.length);
		byte[] full = new byte[64];
		engine.doFinal(full, 0);
		byte[] result = new byte[hashBitLength / 8];
		System.arraycopy(full, 0, result, 0, result.length);
		return result;
	}

	/** Gives target this digest's length and state. */
	protected void copyStateTo(DigestBase target) {
		target.hashBitLength = hashBitLength;
		target.state = (long[]) state.clone();
		target.engine = new Engine(engine);
	}

	private static final class Engine extends SHA512Digest {
		Engine() {
		}

		Engine(Engine other) {
			super(other);
		}

		long[] chainValue() {
			return new long[] { H1, H2, H3, H4, H5, H6, H7, H8 };
		}

		void load(long[] s) {
			H1 = s[0];
			H2 = s[1];
			H3 = s[2];
			H4 = s[3];
			H5 = s[4];
			H6 = s[5];
			H7 = s[6];
			H8 = s[7];
		}
	}
}
