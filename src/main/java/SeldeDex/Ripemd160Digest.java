/*
 * Fixes KeyedHash to the RIPEMD160 algorithm; the no-argument form passes a null key.
 */
package SeldeDex;

public class Ripemd160Digest extends KeyedHash {
  public Ripemd160Digest() throws CryptoException {
    this(null);
  }

  public Ripemd160Digest(byte key[]) throws CryptoException {
    super("RIPEMD160", key);
  }
}
