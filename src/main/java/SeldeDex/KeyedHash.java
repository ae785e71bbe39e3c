package SeldeDex;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A hash by algorithm name ("SHA256", "RIPEMD160"); with a key it is the HMAC of that hash. The
 * algorithms are BouncyCastle's.
 */
public class KeyedHash {
	private final Digest digest;
	private final Mac mac;

	public KeyedHash(String algorithm, byte[] key) throws CryptoException {
		if ("SHA256".equals(algorithm)) digest = new SHA256Digest();
		else if ("RIPEMD160".equals(algorithm)) digest = new RIPEMD160Digest();
		else throw new CryptoException("Unsupported hash.");
		if (key == null) {
			mac = null;
		} else {
			mac = new HMac(digest);
			mac.init(new KeyParameter(key));
		}
	}

	public int getHashBits() {
		return digest.getDigestSize() * 8;
	}

	/** The hash (or HMAC) of data. */
	public byte[] computeHash(byte[] data) {
		byte[] result = new byte[digest.getDigestSize()];
		if (mac != null) {
			mac.update(data, 0, data.length);
			mac.doFinal(result, 0);
		} else {
			digest.update(data, 0, data.length);
			digest.doFinal(result, 0);
		}
		return result;
	}
}
