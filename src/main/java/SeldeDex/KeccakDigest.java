package SeldeDex;

/**
 * Keccak (the original padding, as before SHA-3) with digestBits of output and rateBytes of rate;
 * the permutation is BouncyCastle's.
 */
public class KeccakDigest {
	protected int digestBits = 256;
	protected int rateBytes = 136;
	private org.bouncycastle.crypto.digests.KeccakDigest engine;

	public void initialize() throws CryptoException {
		if (rateBytes * 8 != 1600 - 2 * digestBits)
			throw new CryptoException("Unsupported Keccak parameters.");
		try {
			engine = new org.bouncycastle.crypto.digests.KeccakDigest(digestBits);
		} catch (IllegalArgumentException e) {
			throw new CryptoException("Unsupported Keccak length " + digestBits + ".", e);
		}
	}

	/** The digest of data. */
	public byte[] computeHash(byte[] data) {
		engine.update(data, 0, data.length);
		byte[] result = new byte[engine.getDigestSize()];
		engine.doFinal(result, 0);
		return result;
	}

	/** Gives target this digest's parameters and the data hashed so far. */
	protected void copyStateTo(KeccakDigest target) {
		target.digestBits = digestBits;
		target.rateBytes = rateBytes;
		target.engine = new org.bouncycastle.crypto.digests.KeccakDigest(engine);
	}
}
