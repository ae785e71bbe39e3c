package SeldeDex;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class TlsSession {
	private static Object keyLock = new Object();
	private static RsaKeyParams sharedRsaKey;
	
	private static boolean sharedKeyReady = false;
	
	public short version;
	public short cipherSuite;
	public byte[] clientRandom;
	public byte[] serverRandom;

	public CipherState receiveState;
	public CipherState sendState;

	public byte[] masterSecret;
	public byte[] sessionHash;

	public Certificate2 localCertificate;
	public Certificate2 peerCertificate = null;

	public boolean isServer = true;
	public boolean isExport = false;
	// 0 selects the MD5/SHA1 digests, 1 selects SHA256
	public int protocolVariant = 0;
	
	public SessionInfo session;
	
	private RsaKeyParams cachedKey;
	private boolean hasCachedKey = false;
	
	public TlsSession() {
		receiveState = new CipherState();
		sendState = new CipherState();
	}

	public boolean isSsl3() {
		return (version == 768);
	}
	
	public boolean isTls10OrLater() {
		return (version >= 769);
	}

	public boolean isTls11OrLater() {
		return (version >= 770);
	}

	public boolean isTls12() {
		return (version == 771);
	}

	public boolean isSendStateActive() {
		return sendState.isActive();
	}
	
	public boolean isReceiveStateActive() {
		return receiveState.isActive();
	}
	
	public void setCachedKey(RsaKeyParams cachedKey) {
		this.cachedKey = cachedKey;
		this.hasCachedKey = true;
	}
	
	public int getKeySize() {
		if (session != null) {
			return session.getKeyBits();
		}
		if (needsExportKey()) {
			return 512;
		}
		try {
			RsaKeyParams key = isServer ? extractRsaPublicKey(peerCertificate) : extractRsaPrivateKey(localCertificate);
			return (new BigInteger(1, key.modulus)).bitLength();
		} catch (Exception e) {
			return 0;
		}
	}
	
	public void setSendKeys(byte[] macKey, byte[] iv) throws CryptoException {
		if (isServer) {
			sendState.init(macKey, iv);
		}
		else {
			receiveState.init(macKey, iv);
		}
	}

	public void setReceiveKeys(byte[] key, byte[] iv) throws CryptoException {
		if (isServer){
			receiveState.init(key, iv);
		} else {
			sendState.init(key, iv);
		}
	}
	
	public void setMacKeys(byte[] clientMac, byte[] serverMac) throws CryptoException {
		if (isServer) {
			receiveState.setMacSecret(serverMac);
			sendState.setMacSecret(clientMac);
		} else {
			receiveState.setMacSecret(clientMac);
			sendState.setMacSecret(serverMac);
		}
	}
	
	public void resolveVersion() {
		protocolVariant = receiveState.params.variantFor(version);
	}
	
	// Hashes the handshake data with the digest of the negotiated protocol variant.
	public byte[] hashHandshake(byte[] handshakeData) throws CryptoException {
		switch (protocolVariant) {
			default:
				throw new CertificateException(276, "Unsupported TLS version.");

			case 0: 
				return CryptoUtils.getDigestCombined("MD5SHA1").digest(handshakeData);

			case 1:  
				return CryptoUtils.getDigest("SHA256").digest(handshakeData);
		}
	}
	
	public byte[] getFinishedLabel(boolean isMe) {
		if (isMe) {
			if (isSsl3()) {
				return isServer ? TlsUtils.ssl3ServerLabel : TlsUtils.ssl3ClientLabel;
			}
			else {
				return isServer ? TlsUtils.tlsServerLabel : TlsUtils.tlsClientLabel;
			}
		} 
		else {
			if (isSsl3()) {
				return isServer ? TlsUtils.ssl3ClientLabel : TlsUtils.ssl3ServerLabel;
			}
			else {
				return isServer ? TlsUtils.tlsClientLabel : TlsUtils.tlsServerLabel;
			}
		}
	}	
	
	public ClientServerRandom getRandomPair() {
		return new ClientServerRandom(clientRandom, serverRandom);
	}
	
	/** Copies the negotiated parameters from an older session into this session */
	public void copyFrom(TlsSession old) {
		masterSecret = old.masterSecret;
		cipherSuite = old.cipherSuite;
		isExport = old.isExport;
		serverRandom = old.serverRandom;
		cachedKey = old.cachedKey;
		hasCachedKey = old.hasCachedKey;
		localCertificate = old.localCertificate;
		peerCertificate = old.peerCertificate;
		version = old.version;
		sessionHash = old.sessionHash;
		clientRandom = old.clientRandom;
		protocolVariant = old.protocolVariant;
	}

	public boolean needsExportKey() {
		CipherSuiteParams cp = receiveState.params;
		if (cp.isExportable()) {
			if (localCertificate != null) {
				try {
					// An exportable suite needs the temporary key when the certificate's
					// RSA key is larger than 512 bits.
					RsaKeyParams key = extractRsaPrivateKey(localCertificate);
					return (new BigInteger(1, key.modulus)).bitLength() > 512;
				} catch (CryptoException e) {
					return true;
				}
			}
			return true;
		}
		return false;
	}
	
	// Lazily generates one temporary 512-bit RSA key that is shared by all sessions.
	public static RsaKeyParams getSharedRsaKey() throws CryptoException {
		if (!sharedKeyReady) {
			synchronized(keyLock) {
				if (!sharedKeyReady) {
					RsaKeyPairGenerator keyGen = (RsaKeyPairGenerator) CryptoUtils.getKeyPairGenerator("RSA");
					CryptoUtils.initKeyGen(keyGen, 512);
					sharedRsaKey = keyGen.generate(true);
					sharedKeyReady = true;
				}
			}
		}
		return sharedRsaKey;
	}
	
	/** Special case of Prf where the label and seed are joined into a single 
	 * "seed." Used in the simpler subroutines below.
	 */
	public byte[] prfWithSeed(byte[] secret, byte[] label, byte[] seed, int bytes) throws Exception {
		byte[] fullSeed = (label.length > 0) ? TlsUtils.concat(label, seed) : seed;
		return computePrf(secret, fullSeed, bytes);
	}

	public byte[] computePrf(byte[] secret, byte[] seed, int bytes) throws Exception
	{
		if (isSsl3()) {
			return computeSsl3Prf(secret, seed, bytes);
		} else if (protocolVariant == 1) {
			return computeHmacPrf(secret, seed, bytes);
		} else {
			return computeSplitPrf(secret, seed, bytes);
		}
	}
	
	public byte[] computeHmacPrf(byte[] secret, byte[] seed, int bytes) throws CryptoException {
		return expandHmac(new Sha256Digest(secret), seed, bytes);
	}
	
	// Computes the MD5/SHA1 PRF from the two halves of the secret. The secret
	// might have an odd size, in which case the halves share the middle byte.
	public byte[] computeSplitPrf(byte[] secret, byte[] seed, int bytes) throws CryptoException {
		final int halfSecretLength = (int) Math.ceil(secret.length / 2.0);
		byte[] hmacMd5Bytes = new byte[halfSecretLength];
		byte[] hmacSha1Bytes = new byte[halfSecretLength];
		System.arraycopy(secret, 0, hmacMd5Bytes, 0, halfSecretLength);
		System.arraycopy(secret, secret.length - halfSecretLength, hmacSha1Bytes, 0, halfSecretLength);
		KeyedHash hMD5 = new HmacMd5(hmacMd5Bytes);
		KeyedHash hSHA1 = new HmacSha1(hmacSha1Bytes);
		byte[] a1 = expandHmac(hMD5, seed, bytes);
		byte[] a2 = expandHmac(hSHA1, seed, bytes);
		byte[] answer = new byte[a1.length];
		for (int i = 0; i < answer.length; i++) {
			answer[i] = (byte) (a1[i] ^ a2[i]); // xor the two parts together into final answer
		}
		return answer;
	}

	public byte[] computeSsl3Prf(byte[] secret, byte[] seed, int bytes) throws CryptoException
	{
		Digest md5 = Digest.getInstance("MD5");
		Digest sha1 = Digest.getInstance("SHA1");
		byte[] result = new byte[bytes];
		int len = result.length;
		int j = 0;
		byte[] tmp = new byte[100];
		int cnt = 1;
		byte ch = 'A';
		while (len > 0)
		{
			for (int i = 0; i<cnt; i++)
				tmp[i] = ch;
			sha1.reset();
			sha1.process(tmp,0,cnt,tmp,0);
			sha1.process(secret,0,secret.length,secret,0);
			sha1.update(seed,0,seed.length);

			byte[] sha1res = CryptoUtils.digestFinish(sha1);
			md5.reset();
			md5.process(secret, 0, secret.length, secret, 0);
			md5.update(sha1res, 0, sha1res.length);
			byte[] md5res = CryptoUtils.digestFinish(md5);

			System.arraycopy(md5res, 0, result, j, md5res.length);
			len -= md5res.length;
			j += md5res.length;
			cnt++;
			ch++;
		}
		return result;
	}
	
	/** Returns computed HMAC expansion of seed bytes */
	public byte[] expandHmac(KeyedHash hm, byte[] seed, int bytes) throws CryptoException {
		int todo = bytes;
		byte[] answer = new byte[todo];
		int hashSize = hm.getHashBits() / 8;
		int counter = 0;
		int length;
		byte[] a = seed;
		byte[] tmp = new byte[hashSize + seed.length];
		System.arraycopy(seed, 0, tmp, hashSize, seed.length); // First hashSize bytes will be replaced each time with computed hash
		// in the loop below, a is the chained HMAC value "A". Meanwhile
		// tmp keeps the original seed after it.
		while (todo > 0) {
			a = (byte[]) hm.computeHash(a).clone(); // new a just computed 
			System.arraycopy(a, 0, tmp, 0, a.length); // overwrite tmp with new a
			byte[] nextHash = (byte[]) hm.computeHash(tmp).clone(); // compute full HMAC string from new a
			length = Math.min(nextHash.length, todo);
			System.arraycopy(nextHash, 0, answer, counter, length);
			todo -= length;
			counter += length;
		}
		return answer;
	}
	
	public void writeRsaEncrypted(byte[] bytes, OutputBuffer out) throws Exception {
		if (peerCertificate.getKeyType() != 1) {
			throw new CertificateException(278, "Public Key Encryption only supported with RSA certificates");
		}

		// Get the RSA public key parameters.
		RsaKeyParams rsaParams = extractRsaPublicKey(peerCertificate);
		byte[] enc = CryptoUtils.rsaEncrypt(rsaParams, bytes, false);
		int length = enc.length;
		if (isTls10OrLater()) {
			out.writeLength(length); // TLS prefixes the RSA data with its length
		}
		out.write(enc, enc.length - length, length);
	}
		
	public byte[] decryptRsa(byte[] data) throws Exception {
		Certificate2 cert = localCertificate;
		if (cert.getKeyType() != 1) {
			throw new CertificateException(278, "Public Key Encryption only supported with RSA certificates");
		}

		// Use the shared temporary key if an exportable suite needs it, else the certificate's private key.
		RsaKeyParams rsaParams = needsExportKey() ? TlsSession.getSharedRsaKey() : extractRsaPrivateKey(cert);
		byte[] result = CryptoUtils.rsaDecrypt(rsaParams, data, false);
		return stripLeadingZero(result);		
	}
	
	public boolean verifySignature(byte[] data, byte[] signature, String type) throws Exception {
		return verifySignatureWith(peerCertificate, data, signature, type);
	}
	
	public boolean verifySignatureWith(Certificate2 cert, byte[] data, byte[] signature, String type) throws Exception {
		if (cert.getKeyType() == 1) {
			RsaKeyParams key = extractRsaPublicKey(cert);
			return CryptoUtils.verify(key, signature, data, type);
		} else {
			// We need special handling here for DSA signatures, because TLS uses an ASN blob around the two
			// signature parameters. The exported signature parameters are simply the first half of the buffer,
			// followed directly by the second half. 
			AsnWriter reader = new AsnWriter(signature);
			reader.readSequenceHeader();
			byte[] sigBytes = TlsUtils.concat(stripLeadingZero(reader.readInteger()), stripLeadingZero(reader.readInteger()));

			DsaKeyParams key = extractDsaPublicKey(cert);
			return CryptoUtils.verify(key, sigBytes, data, type);
		}
	}
	
	public byte[] signWithPrivateKey(byte[] data ) throws CryptoException {
		Certificate2 cert = localCertificate;
		if (cert.getKeyType() == 1) {
			RsaKeyParams key = extractRsaPrivateKey(cert);
			return stripLeadingZero(CryptoUtils.sign(key, data, (protocolVariant == 1) ? "SHA256" : "MD5SHA1"));
		} else {
			DsaKeyParams key = extractDsaPrivateKey(cert);
			byte[] bytes = CryptoUtils.sign(key, data, "SHA1");
			// We need special handling here for DSA signatures, because TLS uses an ASN blob around the two
			// parameters. The input signature params are simply the first half of the buffer,
			// followed directly by the second half.
			byte[] r = new byte[20];
			byte[] s = new byte[bytes.length - 20];
			System.arraycopy(bytes, 0, r, 0, 20);
			System.arraycopy(bytes, 20, s, 0, s.length);
			AsnWriter writer = new AsnWriter();
			writer.beginSequence();
			writer.writeTagged(r, 2);
			writer.writeTagged(s, 2);
			return writer.toBytes();
		}
	}

	/** 
	Removes a leading zero byte at front of array for certain RSA blocks. */
	public static byte[] stripLeadingZero(byte[] buffer) {
		if (buffer[0] == 0) {
			int newLength = buffer.length - 1;
			byte[] result = new byte[newLength];
			System.arraycopy(buffer,1,result,0, newLength);
			return result;
		} else {
			return buffer;
		}
	}
	
	/** Extracts the private RSA key from a certificate, failing if none is available. */
	private RsaKeyParams extractRsaPrivateKey(Certificate2 cert) throws CertificateException, CryptoException {
		if (cert == null) {
			throw new CertificateException(278, "Have no Certificate to get private keys from");
		}
		RsaKeyParams result = new RsaKeyParams();
		RSAPrivateKey key = (RSAPrivateKey) cert.getPrivateKey();
		result.modulus = toUnsignedBytes(key.getModulus());
		result.privateExponent = toUnsignedBytes(key.getPrivateExponent());
		if (key instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) key;
			result.publicExponent = toUnsignedBytes(crtKey.getPublicExponent());
			result.primeP = toUnsignedBytes(crtKey.getPrimeP());
			result.primeQ = toUnsignedBytes(crtKey.getPrimeQ());
			result.primeExponentP = toUnsignedBytes(crtKey.getPrimeExponentP());
			result.primeExponentQ = toUnsignedBytes(crtKey.getPrimeExponentQ());
			result.crtCoefficient = toUnsignedBytes(crtKey.getCrtCoefficient());
		}
		return result;
	}
	
	/** Extracts a public RSA key from a known RSA certificate. */
	private RsaKeyParams extractRsaPublicKey(Certificate2 cert) throws CertificateException {

		if (cert == null || cert.getKeyType() != 1) {
			throw new CertificateException(278, "No RSA Public Key Available");
		}

		if (hasCachedKey) {
			return cachedKey;
		}
		
		RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();
		RsaKeyParams result = new RsaKeyParams();
		if (key != null) {
			result.modulus = toUnsignedBytes(key.getModulus());
			result.publicExponent = toUnsignedBytes(key.getPublicExponent());
		}
		return result;
	}
	
	/** Gets the DSA private key for a signature, if the cert is one. */
	private DsaKeyParams extractDsaPrivateKey(Certificate2 cert) {

		if (cert == null) {
			throw new CertificateException(278, "Have no Certificate to get private keys from");
		}
		
		DSAPrivateKey key = (DSAPrivateKey) cert.getPrivateKey();
		DSAParams algParams = null;
		DsaKeyParams result = new DsaKeyParams();
		if (key != null) {
			result.x = toUnsignedBytes(key.getX());
			algParams = key.getParams();
		}
		if (algParams != null) {
			result.p = toUnsignedBytes(algParams.getP());
			result.g = toUnsignedBytes(algParams.getG());
			result.q = toUnsignedBytes(algParams.getQ());
		}
		return result;
	}

	/** Extracts Params for sig verification */
	private DsaKeyParams extractDsaPublicKey(Certificate2 cert) {

		if (cert == null || cert.getKeyType() != 2) {
			throw new CertificateException(278, "No DSA Public Key Available");
		}
		
		DSAPublicKey key = (DSAPublicKey) cert.getPublicKey();
		if (key != null) {
			DsaKeyParams result = new DsaKeyParams();
			DSAParams algParams = null;
			if (key != null) {
				result.y = toUnsignedBytes(key.getY());
				algParams = key.getParams();
			}
			if (algParams != null) {
				result.p = toUnsignedBytes(algParams.getP());
				result.g = toUnsignedBytes(algParams.getG());
				result.q = toUnsignedBytes(algParams.getQ());
			}
			return result;
		}
		throw new CertificateException(278, "No DSA Public Key Available");
	}
	
	private byte[] toUnsignedBytes(BigInteger n) {
		if (n == null) return null;
		// It is necessary to ensure we have positive numbers
		n = new BigInteger(1, n.toByteArray());
		return stripLeadingZero(n.toByteArray());
	}

}
