/*
 * Runs known-answer checks on the package's digest and block-cipher classes. Each test feeds fixed
 * hex or ASCII input and reads the object's output, either a returned hash or a public buffer or
 * block field changed in place, then compares its hex form with an expected string. The last
 * cipher case is checked against the JDK's own DESede cipher instead of a fixed string.
 */
package SeldeDex;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** Digests and cipher cores against published test vectors. */
public class CryptoCoresTest {
	/**
	 * Parses two hex digits per byte with radix 16; a trailing odd digit is dropped, and a non-hex
	 * pair throws NumberFormatException.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/**
	 * BigInteger with signum 1 reads the bytes as an unsigned number, but toString drops leading
	 * zeros, so the loop pads back to two digits per byte: {0x00, 0x0f} gives "f", which is padded
	 * to "000f". An empty array gives "0", not an empty string.
	 */
	private static String hex(byte[] b) {
		String s = new BigInteger(1, b).toString(16);
		while (s.length() < b.length * 2) s = "0" + s;
		return s;
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void digests() throws Exception {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(new Sha256Digest().computeHash(ascii("abc"))));
		// RFC 4231 test case 2
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				hex(new Sha256Digest(ascii("Jefe")).computeHash(ascii("what do ya want for nothing?"))));
		assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hex(new Ripemd160Digest().computeHash(ascii("abc"))));
		assertEquals("c5d2460186f7233c927e7db2dcc703c0e500b653ca82273b7bfad8045d85a470", hex(new Keccak256Digest().computeHash(new byte[0])));
		// SHA-512/256: the initializer's state words are that digest's starting value
		DigestInitializer sha512t = new DigestInitializer();
		assertEquals("53048e2681941ef99b2e29b76b4c7dabe4c2d0c634fc6d46e0e2f13107e7af23", hex(((DigestInitializer) sha512t.clone()).computeHash(ascii("abc"))));
	}

	@Test
	public void xteaVector() {
		int[] key = new int[4];
		// readKey fills the four ints of key from the 16 key bytes; encrypt and decrypt then
		// change block in place.
		XteaCipher.readKey(hex("000102030405060708090a0b0c0d0e0f"), key);
		byte[] block = hex("4142434445464748");
		XteaCipher.encrypt(block, key, 32, 1);
		assertEquals("497df3d072612cb5", hex(block));
		// Decrypting with the same key and the same two numeric arguments must restore the
		// original block, so both directions are checked on one vector.
		XteaCipher.decrypt(block, key, 32, 1);
		assertEquals("4142434445464748", hex(block));
	}

	@Test
	public void cipherCores() throws Exception {
		// RFC 2144 B.1, 128-bit and 40-bit keys
		AesCipher cast = new AesCipher(hex("0123456712345678234567893456789a"), new byte[8], 3, 0);
		System.arraycopy(hex("0123456789abcdef"), 0, cast.buffer, 0, 8);
		cast.transformBlock();
		assertEquals("238b4fe5847e44b2", hex(cast.buffer));
		// Takes a 5-byte key and a third constructor argument of 1 instead of 3; it is fed a
		// ciphertext and must give back the first case's plaintext.
		AesCipher cast40 = new AesCipher(hex("0123456712"), new byte[8], 1, 0);
		System.arraycopy(hex("7ac816d16e9b302e"), 0, cast40.buffer, 0, 8);
		cast40.transformBlock();
		assertEquals("0123456789abcdef", hex(cast40.buffer));

		// FIPS-197 C.1
		StreamCodec aes = new StreamCodec(hex("000102030405060708090a0b0c0d0e0f"), new byte[16], 4, 0, 16);
		System.arraycopy(hex("00112233445566778899aabbccddeeff"), 0, aes.block, 0, 16);
		aes.transform();
		assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", hex(aes.block));

		// Twofish paper, 128-bit zero key
		XteaCipherStream twofish = new XteaCipherStream(new byte[16], new byte[16], 4, 0);
		twofish.process();
		assertEquals("9f589f5cf6122c32b6bfec2f2ae8c35a", hex(twofish.block));

		byte[] key = hex("0123456789abcdef23456789abcdef01456789abcdef0123");
		TripleDesCipher des = new TripleDesCipher(key, new byte[8], 3, 0);
		System.arraycopy(ascii("seaworth"), 0, des.buffer, 0, 8);
		des.transformBlock();
		// The expected value comes from the JDK's DESede in ECB mode without padding, on the same
		// 24-byte key, so both implementations must agree on one 8-byte block.
		Cipher jdk = Cipher.getInstance("DESede/ECB/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		assertEquals(hex(jdk.doFinal(ascii("seaworth"))), hex(des.buffer));
	}
}
