/*
 * Keyed hash fixed to SHA256; the no-argument constructor passes a null key.
 */
package SeldeDex;

public class Sha256Digest extends KeyedHash {
	public Sha256Digest() throws CryptoException {
		this(null);
	}

	public Sha256Digest(byte[] key) throws CryptoException {
		super("SHA256", key);
	}
}
