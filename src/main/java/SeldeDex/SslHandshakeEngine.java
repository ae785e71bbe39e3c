/*
 * Runs one side of an SSL 3.0 to TLS 1.2 connection, as client or server, first the handshake and
 * then the record layer. Raw bytes enter through receiveData and are split into records. Each
 * record is decrypted and checked once a read cipher is active, then dispatched by content type to
 * the handshake, alert, change-cipher-spec or application-data handler. Outgoing handshake
 * messages and sendData payloads are framed, MACed and encrypted the same way and leave through
 * the EventHandler. A pending session gathers negotiated parameters until ChangeCipherSpec
 * promotes them, and every handshake message feeds a transcript used by CertificateVerify and
 * Finished.
 */
package SeldeDex;

import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

class SslHandshakeEngine {
	/**
	 * Fixes the role for the engine's lifetime. Only a client sends a hello from startHandshake,
	 * checks the host name and keeps the resumable session in iPriorSession. Only a server stores
	 * sessions in the cache and accepts an SSL 2.0-format hello.
	 */
	private boolean iIsClient = true;

	/**
	 * Held by sendData for the whole call, including the wait for the handshake, so the chunks of
	 * one call are never interleaved with records from another caller.
	 */
	private Object iWriteLock = new Object();

	/**
	 * Guards only the copy in receiveData that joins the saved partial record with newly arrived
	 * bytes; saveLeftover replaces iInBuf later, outside this lock.
	 */
	private Object iInBufLock = new Object();

	/**
	 * Tail of the previous input that did not yet form a whole record. receiveData puts it in
	 * front of the next input, and it is null when the previous input ended exactly on a record
	 * boundary.
	 */
	private byte[] iInBuf = null;

	/**
	 * Session whose cipher states protect records right now. Until ChangeCipherSpec sets up its
	 * ciphers, records travel in the clear.
	 */
	private TlsSession iCurrSession = null;

	/**
	 * Parameters being negotiated by the running handshake. ChangeCipherSpec in each direction
	 * moves its read or write state into iCurrSession, so new keys take effect one direction at a
	 * time.
	 */
	private TlsSession iPendingSession = null;

	/**
	 * Handshake position as the code sets it: 0 client awaiting ServerHello, 1 after ServerHello,
	 * 2 server awaiting ClientHello, 3 server after sending CertificateRequest, 4 server after the
	 * client Certificate, 8 keys known and Finished expected, 10 done, 20 peer sent a close alert.
	 */
	private int iHandshakeState = 0;

	/**
	 * Running transcript of raw handshake messages. Every hello restarts it, and it is dropped
	 * once the negotiated parameters are logged.
	 */
	private PacketBuffer iMessages = null;

	private boolean iVerifyClient = false;

	private SslCertificate iCertificate = null;

	/**
	 * Client-side record of the last session that reached ChangeCipherSpec. createSession reuses
	 * its ID and master secret when reuse is on and the server name matches.
	 */
	private ClientServerRandom iPriorSession = null;

	private boolean iSessionReuse = true;

	private boolean iReadFullChain = false;

	/**
	 * True for an abbreviated resume; together with the role it decides which side sends
	 * ChangeCipherSpec and Finished after verifying the peer's Finished.
	 */
	private boolean iResumingSession = false;

	private SessionCache iSessionStorage = null;

	/**
	 * Bit mask of enabled protocol versions, two bits per version; 65535 sets all sixteen low bits
	 * and so enables every version the is*Enabled checks test.
	 */
	private int protocols = 65535;

	private String iServerName = null;

	private PacketBuffer iOutBuffer = null;

	/**
	 * Upper-cased cipher filter handed to CipherSuite when listing offered suites or picking one;
	 * "*" when none is set.
	 */
	private String iCipherList = "*";

	/**
	 * Start of a handshake message split across records. processRecord prepends it to the next
	 * record's body and treats the joined bytes as handshake content.
	 */
	private byte[] iReadBuff = null;

	/**
	 * Application bytes the event handler has not accepted yet. processAppData offers them again
	 * before any newer data, which keeps the order.
	 */
	private byte[] iReadBuf = null;

	/**
	 * Only its top bit is read, in validateCertificateChain, where a set bit skips the host-name
	 * check.
	 */
	private int iDirection = 0;

	private boolean iSSLRenegotiationAllowed = true;

	/**
	 * Hash-signature pairs, separated by commas. They are sent in the client's
	 * signature-algorithms extension when TLS 1.2 is enabled, and they decide whether a TLS 1.2
	 * server certificate's signature algorithm is accepted.
	 */
	private String iSignatureAlgorithms = "sha1-rsa,sha1-dsa,sha224-rsa,sha224-dsa,sha256-rsa,sha256-dsa,sha384-rsa,sha384-dsa,sha512-rsa,sha512-dsa";

	/**
	 * Protocol names, separated by commas, offered in the client's ALPN extension; when empty the
	 * extension is left out.
	 */
	private String iAlpn = "";

	/**
	 * Protocol the server picked from the ALPN offer; startHandshake resets it to empty.
	 */
	private String iApplProtocol = "";

	/**
	 * When false, server DH primes under 1024 bits are refused; the flag is also passed to
	 * CipherSuite when listing or choosing suites.
	 */
	private boolean iWeakKeysValid = false;

	/**
	 * Bit size passed to DhKeyParams.generate when a server builds its ephemeral Diffie-Hellman
	 * parameters.
	 */
	private int iDHKeySize = 1024;

	private long iFSTimeNow = 0;

	private long iFSMaxConnectionTime = 1073741824;

	private String iCATrustStore = "";

	/**
	 * Set only when the listener is a SocketServerBase, together with its setError; null after a
	 * successful handshake.
	 */
	protected CertificateException lastError = null;

	/**
	 * Transport and application sink. Every outgoing byte goes through sendRaw and incoming
	 * application data through onDataReceived, and the handler is told of errors, closes and
	 * handshake completion.
	 */
	private EventHandler iEventHandler = null;

	/**
	 * Optional observer for status text and certificate decisions; status calls are dropped while
	 * it is null.
	 */
	private SslListener iListener = null;

	public SslHandshakeEngine(boolean isClient, int direction) {
		iIsClient = isClient;
		iDirection = direction;
	}

	public void setLocalCertificate(SslCertificate certificate) {
		iCertificate = certificate;
	}

	public void setClientAuthRequired(boolean clientAuthRequired) {
		iVerifyClient = clientAuthRequired;
	}

	/**
	 * Returns the client's saved session, which another engine can take through
	 * setResumableSession to resume with the same server.
	 */
	public Object getResumableSession() {
		return iPriorSession;
	}

	public void setResumableSession(Object resumableSession) {
		// Any other value, null included, is ignored and the previous session stays.
		if (resumableSession instanceof ClientServerRandom) {
			iPriorSession = (ClientServerRandom) resumableSession;
		}
	}

	public void setSessionCache(SessionCache sessionCache) {
		iSessionStorage = sessionCache;
	}

	public void setProtocolMask(int protocolMask) {
		protocols = protocolMask;
	}

	public void setSignatureAlgorithms(String signatureAlgorithms) {
		iSignatureAlgorithms = signatureAlgorithms;
	}

	public void setAlpnProtocols(String alpnProtocols) {
		iAlpn = alpnProtocols;
	}

	public String getNegotiatedProtocol() {
		return iApplProtocol;
	}

	public void setWeakKeysAllowed(boolean weakKeysAllowed) {
		iWeakKeysValid = weakKeysAllowed;
	}

	public void setDhKeySize(int dhKeySize) {
		iDHKeySize = dhKeySize;
	}

	public boolean isSsl3Enabled() {
		// Each version owns two bits of the mask and either one enables it: 48 is 0x30, bits 4 and
		// 5, so a mask of 16 alone enables SSL 3.0.
		return (protocols & 48) != 0;
	}

	public boolean isTls10Enabled() {
		// 192 is 0xC0, bits 6 and 7.
		return (protocols & 192) != 0;
	}

	public boolean isTls11Enabled() {
		// 768 is 0x300, bits 8 and 9.
		return (protocols & 768) != 0;
	}

	public boolean isTls12Enabled() {
		// 3072 is 0xC00, bits 10 and 11.
		return (protocols & 3072) != 0;
	}

	public void setServerName(String serverName) {
		iServerName = serverName;
	}

	public void setCipherFilter(String cipherFilter) {
		// Null or empty means no filter and is stored as "*"; other values are upper-cased, so
		// "aes" is kept as "AES".
		if (cipherFilter == null || cipherFilter.length() == 0) {
			cipherFilter = "*";
		}
		iCipherList = cipherFilter.toUpperCase();
	}

	public void setSessionResumeEnabled(boolean sessionReuse) {
		iSessionReuse = sessionReuse;
	}

	public boolean isReadFullChain() {
		return iReadFullChain;
	}

	public void setReadFullChain(boolean readFullChain) {
		iReadFullChain = readFullChain;
	}

	public void setRenegotiationAllowed(boolean renegotiationAllowed) {
		iSSLRenegotiationAllowed = renegotiationAllowed;
	}

	public boolean isRenegotiationAllowed() {
		return iSSLRenegotiationAllowed;
	}

	public boolean isHandshakeInProgress() {
		// States 10 and 20 are the only idle ones. Every other value counts as in progress, the
		// initial 0 before startHandshake included, so sendData keeps pumping events until a
		// handshake finishes or the peer closes.
		if (iHandshakeState == 10 || iHandshakeState == 20) {
			return false;
		}
		return true;
	}

	/**
	 * Clears both sessions and the ALPN result so each handshake starts from scratch. A client
	 * sends its hello at once, while a server only enters state 2 and waits for the ClientHello
	 * through receiveData. Failures go through handleError and are rethrown wrapped.
	 */
	public void startHandshake(EventHandler eventHandler)
			throws CertificateException {
		iEventHandler = eventHandler;
		try {
			iPendingSession = null;
			iCurrSession = null;
			iApplProtocol = "";
			if (iIsClient)
				startHandshakeSequence();
			else
				iHandshakeState = 2;
		} catch (Exception e) {
			handleError(e);
			throw new CertificateException(e);
		}
	}

	/**
	 * Joins the saved partial record with the new bytes, processes every complete record in order
	 * and saves the rest for the next call. Errors go through handleError before being rethrown,
	 * so the handler hears of them even if the caller drops the exception.
	 */
	public void receiveData(byte[] data, int dataOffset, int dataLength)
			throws CertificateException {
		// Zero bytes cannot complete a record, so the saved tail is left untouched.
		if (dataLength == 0) {
			return;
		}
		Exception e = null;
		PacketBuffer wrkBuf = null;
		synchronized (iInBufLock) {
			int lenLeft = 0;
			if (iInBuf != null) {
				lenLeft = iInBuf.length;
			}
			// Sized for exactly the saved tail plus the new bytes, e.g. 3 saved and 100 new bytes
			// give 103.
			wrkBuf = new PacketBuffer(lenLeft + dataLength);
			if (lenLeft > 0) {
				wrkBuf.writeBytes(iInBuf);
			}
			wrkBuf.writeRange(data, dataOffset, dataLength);
		}
		try {
			processRecords(wrkBuf);
		} catch (Exception e2) {
			e = e2;
		}
		if (e != null) {
			handleError(e);
			if (e instanceof CertificateException) {
				throw (CertificateException) e;
			}
			throw new CertificateException(e);
		}

		// State 20 comes from a received close alert; the close is reported after all records of
		// this input were handled.
		if (iHandshakeState == 20 && iEventHandler != null)
			iEventHandler.onClose(true);
	}

	/**
	 * Once the peer has closed, bytes go straight to the transport untouched. Otherwise the call
	 * blocks, pumping handler events until no handshake is running, and then writeAppData frames
	 * and protects the data.
	 */
	public void sendData(byte[] buffer, int offset, int bytesToSend, int flags)
			throws CertificateException {
		synchronized (iWriteLock) { // only one thread can write at a time
			if (iHandshakeState == 20 && iEventHandler != null)
				iEventHandler.sendRaw(buffer, offset, bytesToSend, flags, bytesToSend);
			else {
				while (isHandshakeInProgress()) {
					pumpCallbacks();
				}
				try {
					writeAppData(buffer, offset, bytesToSend, flags);
				} catch (Exception e) {
					handleError(e);
					if (e instanceof CertificateException) {
						throw (CertificateException) e;
					}
					throw new CertificateException(e);
				}
			}
		}
	}

	public void setSslListener(SslListener listener) {
		iListener = listener;
	}

	private Digest createHashAlgorithm(String algName)
			throws CryptoException {
		// Picks the digest factory for key-exchange signatures. TLS 1.0 and 1.1 sessions (TLS, but
		// neither SSL 3.0 nor TLS 1.2) use createDigest, and everything else uses
		// createDefaultDigest. The pending session is consulted when the current one is absent or
		// not legacy, e.g. current TLS 1.2 with pending TLS 1.1 still gives createDigest.
		boolean legacyTls = (iCurrSession != null
				&& iCurrSession.isTls()
				&& !iCurrSession.isSsl3()
				&& !iCurrSession.isTls12());

		if (!legacyTls) {
			legacyTls = iPendingSession != null
					&& iPendingSession.isTls()
					&& !iPendingSession.isSsl3()
					&& !iPendingSession.isTls12();
		}

		if (legacyTls) {
			return CryptoUtils.createDigest(algName);
		} else {
			return CryptoUtils.createDefaultDigest(algName);
		}
	}

	private void reportError(int code, String msg) {
		// Reports a problem to the handler without ending the handshake, unlike handleError.
		if (iEventHandler != null) {
			iEventHandler.onError(new CertificateException(code, msg));
		}
	}

	private void handleError(Exception e) {
		// Wraps any other exception and tells the handler. Unless the handshake had already
		// finished (state 10), it also ends the handshake with the error, so failures trigger
		// onHandshakeDone too.
		CertificateException ce = (e instanceof CertificateException) ? (CertificateException) e
				: new CertificateException(e);
		if (iEventHandler != null) {
			iEventHandler.onError(ce);
		}
		if (iHandshakeState != 10) {
			completeHandshake(ce);
		}
	}

	private void fireStatus(String status) {
		if (iListener != null) {
			iListener.fireSSLStatus(status);
		}
	}

	private boolean authenticateServer(byte[] chainData,
			SslCertificate leaf, int chainStatus, String statusText) {
		// Without a listener only chain status 0 is accepted. A listener gets the accept flag in a
		// one-element array and may flip it either way; a non-zero status is shown as its
		// formatted code in brackets ahead of the text.
		if (iListener == null)
			return chainStatus == 0;
		boolean[] accept = { chainStatus == 0 };
		String sDesc = (chainStatus != 0) ? "[" + CodecUtils.formatCode(chainStatus) + "] "
				+ statusText
				: statusText;
		iListener.fireSSLServerAuthentication(chainData,
				leaf.getSubject(), leaf.getIssuer(), sDesc,
				accept);
		return accept[0];
	}

	// called with null when the handshake succeeded
	private void completeHandshake(CertificateException ce) {
		// Gets the error on failure and null on success. Only a SocketServerBase listener receives
		// the error, while onHandshakeDone fires in both cases.
		if ((iListener != null) && (iListener instanceof SocketServerBase)) {
			SocketServerBase ss = (SocketServerBase) iListener;
			lastError = ce;
			ss.setError(ce);
		}
		if (iEventHandler != null)
			iEventHandler.onHandshakeDone();
	}

	private void pumpCallbacks() {
		// Lets the handler process its events while sendData or writeAppData waits for the
		// handshake; without a handler there is nothing to run.
		if (iEventHandler == null) {
			return;
		}
		iEventHandler.processEvents();
	}

	private void allocateOutputBuffer() {
		// While iOutBuffer exists, emitRecord appends to it instead of sending, so a whole flight
		// leaves in one sendRaw call; 16384 is only the starting capacity.
		iOutBuffer = new PacketBuffer(16384);
	}

	private void flushOutputBuffer() throws Exception {
		PacketBuffer buf = iOutBuffer;
		// Cleared before emitRecord so the buffered bytes go to the transport instead of being
		// appended to themselves. Callers run this in finally, so batching ends even when building
		// a message throws.
		iOutBuffer = null;
		emitRecord(buf);
	}

	private void writeAppData(byte[] buffer, int offset, int bytesToSend,
			int flags) throws Exception {
		// Splits the payload into records of at most 16384 bytes, e.g. 40000 bytes become 16384,
		// 16384 and 7232. Flag 2 hands the handler a copy of each written chunk, flag 3 a null
		// notice per chunk, and other flags give no notice.
		int bytesLeft = bytesToSend;
		while (bytesLeft > 0) {
			int chunkSize = Math.min(16384, bytesLeft);
			// Checked before every chunk, so a handshake that starts while a long payload is being
			// written finishes before the next chunk goes out.
			while (isHandshakeInProgress()) {
				pumpCallbacks();
			}
			writeRecord((byte) 23,
					iCurrSession.version, buffer, offset, chunkSize);
			if (flags == 2 && iEventHandler != null) {
				byte[] left = CodecUtils.copyOfRange(buffer, offset,
						chunkSize);
				iEventHandler.onDataSent(left);
			} else if (flags == 3 && iEventHandler != null) {
				iEventHandler.onDataSent(null);
			}
			bytesLeft -= chunkSize;
			offset += chunkSize;
		}
	}

	private void sendRecord(byte contentType, short version,
			PacketBuffer payload)
			throws Exception {
		writeRecord(contentType, version, payload.array(), 0,
				payload.length());
	}

	private void writeRecord(byte contentType, short version, byte[] data,
			int offset, int length)
			throws Exception {
		// Builds a plaintext record of type, version, 2-byte length and body. While the current
		// session writes with a cipher, the record is rewound so sendEncryptedRecord can re-read
		// its header; before that it is sent as is.
		PacketBuffer record = createRecord(contentType, version);
		record.writeShort(length);
		record.writeRange(data, offset, length);
		if (iCurrSession != null && iCurrSession.isWriteActive()) {
			record.rewind();
			sendEncryptedRecord(record);
		} else {
			emitRecord(record);
		}
	}

	private void sendHandshakeMessage(PacketBuffer message)
			throws Exception {
		// The length is patched and the message added to the transcript before sending, so a later
		// Finished or CertificateVerify covers it. The record version is read from the pending
		// session.
		setHandshakeLength(message);
		iMessages.writeBytes(message.array());
		sendRecord((byte) 22,
				iPendingSession.version, message);
	}

	private void setHandshakeLength(PacketBuffer message) {
		// The three bytes after the type hold the body length; e.g. a 40-byte message (4 header
		// plus 36 body) gets 36.
		message.setInt24(1,
				message.length() - 4);
	}

	private void sendEncryptedRecord(PacketBuffer encryptedRecord)
			throws Exception {
		// Rebuilds the record as optional explicit IV, data, MAC over the data, and for block
		// ciphers padding and a pad-length byte. The encrypted result gets a fresh header carrying
		// the ciphertext length.
		byte contentType = encryptedRecord.readByte();
		short version = encryptedRecord.readShort();
		short packetLength = encryptedRecord.readShort();
		PacketBuffer unencryptedRecord = new PacketBuffer();
		int blockLength = iCurrSession.writeState.suite.blockSize();
		// Block ciphers with explicit IVs get one random block in front of the data, encrypted
		// along with the rest.
		if (!iCurrSession.writeState.suite.isStreamCipher() && iCurrSession.hasExplicitIv()) {
			byte[] iv = CryptoUtils.randomBytes(blockLength);
			unencryptedRecord.writeBytes(iv);
		}
		byte[] data = encryptedRecord.readBytes(packetLength);
		unencryptedRecord.writeBytes(data);
		// The MAC covers the plaintext data only, not the IV, and this call consumes the next
		// write sequence number.
		appendRecordMac(data, unencryptedRecord,
				iCurrSession.writeState.nextSequenceNumber(), contentType);
		if (!iCurrSession.writeState.suite.isStreamCipher()) {
			// Padding fills whole blocks. With 16-byte blocks and 45 bytes so far, (45+1)%16 = 14
			// gives pad 2: two bytes of value 2 plus a length byte 2 make 48. With 47 bytes the
			// formula gives 16, which becomes 0, leaving just the length byte.
			int pad = blockLength
					- ((unencryptedRecord.length() + 1) % blockLength);
			if (pad == blockLength) {
				pad = 0;
			}
			for (int i = 0; i < pad; i++) {
				unencryptedRecord.writeByte(pad);
			}
			unencryptedRecord.writeByte(pad);
		}
		byte[] encryptedData = iCurrSession.writeState.suite.encrypt(unencryptedRecord.toByteArray());
		PacketBuffer sendRecord = createRecord(contentType, version);
		sendRecord.writeShort(encryptedData.length);
		sendRecord.writeBytes(encryptedData);
		emitRecord(sendRecord);
	}

	private void emitRecord(PacketBuffer record) {
		// Sends a finished record, or appends it to iOutBuffer while a flight is batched; without
		// a handler the bytes are dropped.
		byte[] dataToSend = record.array();
		int lengthToSend = record.length();
		if (iOutBuffer == null) {
			if (iEventHandler != null) {
				iEventHandler.sendRaw(dataToSend, 0, lengthToSend,
						1, lengthToSend);
			}
		} else {
			iOutBuffer.writeRange(dataToSend, 0, lengthToSend);
		}
	}

	private PacketBuffer createRecord(byte contentType, short version) {
		// Writes only type and version; every caller adds the 2-byte length and body.
		PacketBuffer record = new PacketBuffer();
		record.putByte(contentType);
		record.putShort(version);
		return record;
	}

	private PacketBuffer createHandshakeMessage(byte messageType) {
		PacketBuffer record = new PacketBuffer();
		record.putByte(messageType);
		// Three zero bytes as a placeholder that setHandshakeLength fills once the body is
		// written.
		record.writeInt24(0);
		return record;
	}

	private void processRecord(PacketBuffer record) throws Exception {
		// After a close alert, records are passed up undecrypted.
		if (iHandshakeState == 20) {
			deliverData(record.array(), 0, record.length());
			return;
		}
		PacketBuffer decryptedRecord;
		// Decryption applies only once the current session reads with a cipher; earlier handshake
		// records are used as they arrived.
		if (iCurrSession != null) {
			if (iCurrSession.isReadActive()) {
				decryptedRecord = decryptRecord(record);
			} else {
				decryptedRecord = record;
			}
		} else {
			decryptedRecord = record;
		}
		if (iCurrSession == null) {
			if (iPendingSession == null) {
				// throws when no protocol version is enabled
				selectHighestVersion();
			} else {
				short version = iPendingSession.version;
			}
		} else {
			short currSessionVersion = iCurrSession.version;
		}
		byte contentType;
		int packetLength;
		// Completes a fragment kept by processHandshakeRecord by appending the new record's body
		// after its 5-byte header. The type is forced to handshake and the length becomes the
		// joined size, e.g. 30 held bytes plus a 50-byte body give 80.
		if (iReadBuff != null) {
			byte[] actualBuff = TlsUtils.concat(
					iReadBuff, decryptedRecord.bytesFrom(5));
			decryptedRecord = new PacketBuffer(actualBuff);
			contentType = 22;
			packetLength = actualBuff.length;
			iReadBuff = null;
		} else {
			contentType = decryptedRecord.readByte();
			decryptedRecord.readShort();
			packetLength = decryptedRecord.readShort();
		}
		switch (contentType) {
			case 20:
				processChangeCipherSpec();
				break;
			case 21:
				processAlert(decryptedRecord);
				break;
			case 22:
				processHandshakeRecord(decryptedRecord, packetLength);
				break;
			case 23:
				processAppData(decryptedRecord, packetLength);
				break;
			default:
				// extractRecord yields records with an unknown first byte only on a server. In
				// state 2 such a record is an SSL 2.0 hello and is parsed from the raw bytes.
				if (iHandshakeState == 2) {
					processSsl2Record(record);
				} else {
					throw new CertificateException(
							278, "SSL data packet with unknown Content Type");
				}
		}
	}

	private void processSsl2Record(PacketBuffer record) throws Exception {
		// Re-reads from the start a 2-byte length with the top bit masked off, then the message
		// type, accepting only 1. The transcript restarts with everything after the 2-byte header.
		record.rewind();
		int packetLength = record.readShort();
		packetLength &= 32767;
		byte messageNumber = record.readByte();
		if (messageNumber != 1) {
			throw new CertificateException(
					278,
					"SSL 2.0 not supported");
		}
		iMessages = new PacketBuffer();
		appendHandshakeHash(messageNumber, record, 2, packetLength);
		processSsl2ClientHello(record);
	}

	private void appendHandshakeHash(byte messageNumber,
			PacketBuffer record, int index, int length) {
		// Type 0 is never added, which keeps HelloRequest out of the transcript.
		if (messageNumber == 0) {
			return;
		}
		byte[] actualData = record.array();
		iMessages.writeRange(actualData, index, length);
	}

	private PacketBuffer decryptRecord(PacketBuffer record) throws Exception {
		// Returns a plaintext record of type, version, new length and data, rewound to its start.
		// Any padding or MAC failure sends a fatal alert and throws.
		PacketBuffer newRecord = new PacketBuffer();
		byte contentType = record.readByte();
		newRecord.putByte(contentType);
		short version = record.readShort();
		newRecord.putShort(version);
		short packetLength = record.readShort();
		byte[] data = record.readBytes(packetLength);
		byte[] decryptedData = iCurrSession.readState.suite.decrypt(data);
		int dataLen = decryptedData.length;
		int ivLength = 0;
		int padding = 0;
		if (!iCurrSession.readState.suite.isStreamCipher()) {
			// The last plaintext byte is the pad length. As a Java byte any value above 127 reads
			// as negative and is refused, as is one not smaller than the plaintext length.
			padding = decryptedData[dataLen - 1];
			if (padding < 0 || padding >= dataLen) {
				sendAlert(2,
						20);
				throw new CertificateException(286,
						"Invalid padding found in encrypted packet");
			}
			if (iCurrSession.hasExplicitIv()) {
				ivLength += iCurrSession.readState.suite.blockSize();
			}
		}
		int macLen = iCurrSession.readState.suite.macLength();
		// Works back from the end: 64 decrypted bytes, pad length 11 and a 20-byte MAC put the MAC
		// at 64-20-12 = 32. With a 16-byte explicit IV, the data is the 16 bytes starting at
		// offset 16. Stream ciphers have no padding byte to subtract.
		int macPosition = dataLen
				- macLen
				- ((iCurrSession.readState.suite.isStreamCipher()) ? 0
						: (padding + 1));
		// Taken before any check, so the read sequence number advances once per protected record.
		long macNumber = iCurrSession.readState.nextSequenceNumber();
		byte[] mac = computeRecordMac(iCurrSession.readState,
				decryptedData, ivLength,
				macPosition - ivLength, macNumber, contentType);
		if (!iCurrSession.readState.suite.isStreamCipher()) {
			if (iCurrSession.isTls()) {
				// For TLS every byte in front of the length byte must equal the pad length; SSL
				// 3.0 relies on the range check above.
				for (int i = dataLen - 2; i >= dataLen - 1 - padding; i--) {
					if (decryptedData[i] != (byte) padding) {
						sendAlert(2,
								20);
						throw new CertificateException(286,
								"Invalid padding found in encrypted packet");
					}
				}
			}
		}
		for (int i = 0; i < macLen; i++) {
			if (decryptedData[macPosition + i] != mac[i]) {
				sendAlert(2,
						20);
				throw new CertificateException(286,
						"Invalid MAC found in encrypted packet");
			}
		}
		// The new length counts only the data, without IV, MAC or padding, and rewind lets
		// processRecord read the header again.
		newRecord.writeShort(macPosition - ivLength);
		newRecord.writeRange(decryptedData, ivLength,
				macPosition - ivLength);
		newRecord.rewind();
		return newRecord;
	}

	private void saveLeftover(PacketBuffer record, int packetStart) {
		// Keeps the unread bytes from packetStart on for the next receiveData call, or clears the
		// store when nothing is left.
		if (record.length() - packetStart == 0) {
			iInBuf = null;
		} else {
			byte[] tmpData = record.bytesFrom(packetStart);
			iInBuf = tmpData;
		}
	}

	private PacketBuffer extractRecord(PacketBuffer record, int startIndex)
			throws CertificateException {
		// Returns the next record, or null after saving the rest when it is incomplete. A TLS
		// record needs its 5-byte header plus the length stored at offset 3, so a length of 256
		// needs 261 bytes.
		int remaining = record.length() - startIndex;
		if (remaining < 5) {
			saveLeftover(record, startIndex);
			return null;
		}
		byte packetType = record.byteAt(startIndex);
		if (TlsUtils.isRecordType(packetType)) {
			int arrayLength = 5 + record.shortAt(startIndex + 3);
			if (remaining < arrayLength) {
				saveLeftover(record, startIndex);
				return null;
			} else {
				byte[] array = record.array();
				return new PacketBuffer(array, startIndex, arrayLength);
			}
		} else if (iIsClient) {
			// A client expects only TLS records, so any other first byte aborts.
			throw new CertificateException(276,
					"Unrecognized SSL packet data received.");
		} else {
			// A server reads other data as SSL 2.0. The body length comes from the first two bytes
			// of the input with the top bit cleared, and the record spans that length plus those 2
			// bytes.
			int arrayLength = 2 + (record.shortAt(0) & 32767);
			if (remaining < arrayLength) {
				saveLeftover(record, startIndex);
				return null;
			} else {
				byte[] array = record.array();
				return new PacketBuffer(array, startIndex, arrayLength);
			}
		}
	}

	private void processRecords(PacketBuffer record) throws Exception {
		// Advances by each record's length and stops at the first incomplete or empty one;
		// extractRecord has already saved any tail.
		int startIndex = 0;
		PacketBuffer tmpRecord = null;
		boolean processedAll = false;
		while (!processedAll) {
			tmpRecord = extractRecord(record, startIndex);
			if (tmpRecord == null || tmpRecord.length() == 0) {
				processedAll = true;
				continue;
			}
			startIndex += tmpRecord.length();
			processRecord(tmpRecord);
		}
	}

	private void processAppData(PacketBuffer tmpRecord, int packetLength)
			throws CertificateException {
		// The handler reports how many bytes it took. Untaken bytes wait in iReadBuf and are
		// offered first next time; if even those are not all taken, the new data is queued behind
		// them instead of delivered. E.g. 100 bytes with 60 taken leave 40 stored.
		if (iEventHandler == null) {
			return;
		}
		int index = tmpRecord.position();
		byte[] data = tmpRecord.array();
		int appNumBytes;
		if (iReadBuf != null) {
			appNumBytes = deliverData(iReadBuf, 0,
					iReadBuf.length);
			if (appNumBytes < iReadBuf.length) {
				PacketBuffer tmpBuf = new PacketBuffer(
						(iReadBuf.length - appNumBytes) + packetLength);
				tmpBuf.writeRange(iReadBuf, appNumBytes,
						iReadBuf.length - appNumBytes);
				tmpBuf.writeRange(data, index, packetLength);
				iReadBuf = tmpBuf.array();
				return;
			}
		}
		appNumBytes = deliverData(data, index,
				packetLength);
		if (appNumBytes < packetLength) {
			iReadBuf = CodecUtils.copyOfRange(data, index
					+ appNumBytes, packetLength - appNumBytes);
		} else {
			iReadBuf = null;
		}
	}

	private int deliverData(byte[] data, int offset, int length) {
		// Returns the count consumed; with no handler everything counts as consumed.
		if (iEventHandler != null) {
			int recvd = iEventHandler.onDataReceived(data, offset, length);
			return recvd;
		}
		return length;
	}

	private void deliverPendingData() {
		// Offers held application data once more before a close; the count taken is ignored.
		if (iEventHandler == null || iReadBuf == null) {
			return;
		}
		deliverData(iReadBuf, 0, iReadBuf.length);
	}

	private void processAlert(PacketBuffer record) throws Exception {
		// Description 0 delivers held data, answers with its own level-1 description-0 alert
		// unless already closed (errors from that reply are ignored) and marks the connection
		// closed. Any other level-2 alert fails the handshake, and anything else becomes a status
		// message.
		byte alertLevel = record.readByte();
		byte alertType = record.readByte();
		String alertDesc = TlsUtils.alertName(alertType);
		if (alertType == 0) {
			deliverPendingData();
			fireStatus("Received ALERT_CLOSE_NOTIFY, closing SSL connection");
			if (iHandshakeState != 20) {
				try {
					sendAlert(1, 0);
				} catch (CertificateException certEx) {
				}
			}
			iHandshakeState = 20;
		} else if (alertLevel == 2) {
			handleError(new CertificateException(
					286,
					"Received fatal alert: " + alertDesc));
		} else {
			fireStatus("Warning Alert: " + alertDesc);
		}
	}

	private void processChangeCipherSpec() throws Exception {
		// Switches reading to the negotiated keys: the pending read state is reset and taken over,
		// the current session copies the pending parameters, and its ciphers are rebuilt.
		iCurrSession.readState = iPendingSession.readState;
		iCurrSession.readState.reset();
		fireStatus("ChangeCipherSpec message received. Switching read context");
		iCurrSession.copyFrom(iPendingSession);
		iCurrSession.initCiphers();
	}

	private void processHandshakeRecord(PacketBuffer record,
			int messageLength) throws Exception {
		// Splits the record into messages using each message's 3-byte length plus 4 header bytes.
		// A 100-byte body holding 40- and 60-byte messages: the first is copied out and processed,
		// and the second equals the remaining 60 and is processed in place. A message longer than
		// what remains is held for the next record.
		PacketBuffer message = record;
		while (messageLength > 0) {
			int offset = message.position();
			int handshakeCount = message.int24At(offset + 1);
			handshakeCount += 4;
			if (handshakeCount == messageLength) {
				processHandshakeMessage(message);
				iReadBuff = null;
				messageLength -= handshakeCount;
			} else if (handshakeCount < messageLength) {
				byte[] data = message.readBytes(handshakeCount);
				PacketBuffer tmpRecord = new PacketBuffer(data);
				processHandshakeMessage(tmpRecord);
				iReadBuff = null;
				messageLength -= handshakeCount;
			} else {
				// incomplete message, kept until the next record arrives
				iReadBuff = message.bytesFrom(offset);
				messageLength = 0;
			}
		}
	}

	private void processHandshakeMessage(PacketBuffer message)
			throws Exception {
		// Most types are added to the transcript before they are processed.
		int beginPos = message.position();
		byte messageType = message.readByte();
		int messageLength = message.readInt24();
		int totalLength = 4 + messageLength;
		switch (messageType) {
			case 0:
				processHelloRequest(message, messageLength);
				break;
			case 1:
				// A ClientHello starts a fresh transcript, so a renegotiation does not mix in
				// older messages.
				iMessages = new PacketBuffer();
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				processClientHello(message, messageLength);
				break;
			case 2:
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				processServerHello(message, messageLength);
				break;
			case 11:
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				processCertificate(message, messageLength);
				break;
			case 12:
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				processServerKeyExchange(message, messageLength);
				break;
			case 13:
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				processCertificateRequest(message, messageLength);
				break;
			case 14:
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				processServerHelloDone(messageLength);
				break;
			case 15:
				// CertificateVerify and Finished are checked before being added, because their
				// values cover only the messages that came before them.
				processCertificateVerify(message, messageLength);
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				break;
			case 16:
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				processClientKeyExchange(message, messageLength);
				// A server derives its keys as soon as the client's key exchange is read, before
				// the client's ChangeCipherSpec arrives.
				generateKeyBlock(iPendingSession);
				break;
			case 20:
				processFinished(message, messageLength);
				appendHandshakeHash(messageType, message, beginPos,
						totalLength);
				// In a full handshake the server sends its ChangeCipherSpec and Finished after the
				// client's, and in a resume the client does. Either way the handshake is then
				// logged and marked done.
				if ((iIsClient && iResumingSession) || (!iIsClient && !iResumingSession)) {
					sendChangeCipherSpec();
					sendFinished(iPendingSession);
				}
				logNegotiatedParams();
				break;
			default:
				fireStatus("Unexpected Handshake message: "
						+ (int) messageType);
				break;
		}
	}

	private void processHelloRequest(PacketBuffer message, int messageLength)
			throws Exception {
		// Honoured only after a finished handshake (state 10) and ignored during one. With
		// renegotiation off a level-1 alert 100 is sent; otherwise a new ClientHello starts a
		// handshake.
		fireStatus("HelloRequest message received; server wants to renegotiate connection");
		if (iHandshakeState != 10) {
			return;
		}
		if (!isRenegotiationAllowed()) {
			fireStatus("Renegotiate is disabled. Send NO_RENEGOTIATION alert message.");
			sendAlert(1, 100);
			return;
		}
		sendClientHello();
	}

	private void processClientHello(PacketBuffer message, int messageLength)
			throws Exception {
		// Server side: negotiates the version, keeps the client random, looks up the offered
		// session ID, lets CipherSuite pick a suite, insists on null compression, fills both
		// cipher states and continues with the server's flight.
		fireStatus("ClientHello message received");
		if (iHandshakeState == 10) {
			if (!isRenegotiationAllowed()) {
				fireStatus("Renegotiate is disabled. Send NO_RENEGOTIATION alert message.");
				sendAlert(1, 100);
				return;
			}
		}
		// Accepted while waiting for the first hello (2) or after a finished handshake (10), where
		// it starts a renegotiation.
		if (iHandshakeState != 10 && iHandshakeState != 2) {
			unexpectedMessage("ClientHello");
		}
		fireStatus(describeEnabledVersions());
		iPendingSession = createSession();
		short protoVersion = message.readShort();
		iPendingSession.clientVersion = protoVersion;
		protoVersion = negotiateVersion(protoVersion);
		iPendingSession.version = protoVersion;
		iPendingSession.clientRandom = message.readBytes(32);
		int sessionIDLength = message.readByte();
		byte[] sessionID = message
				.readBytes(sessionIDLength);
		// A cache hit keeps the client's session ID and leads to a resume. A miss, or no cache at
		// all, gets a new random 32-byte ID and a full handshake.
		ClientServerRandom cr = lookupSession(sessionID);
		if (cr == null) {
			sessionID = generateRandomBytes();
		}
		short ciphersLength = message.readShort();
		// The list length is in bytes at two per suite, e.g. 12 bytes hold 6 suites.
		ciphersLength /= 2;
		int[] ciphers = new int[ciphersLength];
		for (int i = 0; i < ciphersLength; i++) {
			ciphers[i] = message.readShort();
		}
		fireStatus(describeCipherSuites(ciphers));
		CipherSuite cs = CipherSuite.negotiate(
				ciphers, iCertificate, iCipherList,
				iVerifyClient, iWeakKeysValid);
		if (cs == null) {
			sendAlert(2,
					40);
			throw new CertificateException(278,
					"Could not agree on a cipher suite");
		}
		fireStatus(describeVersion(protoVersion));
		fireStatus("Selected Cipher Suite: " + cs);
		int compsLength = message.readByte();
		byte[] comps = message.readBytes(compsLength);
		byte compMethod = -1;
		// Only method 0 is accepted; a list without it fails with a fatal alert.
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] == 0) {
				compMethod = comps[i];
				break;
			}
		}
		if (compMethod != 0) {
			sendAlert(2,
					40);
			throw new CertificateException(278,
					"Could not agree on a compression method");
		}
		iPendingSession.sessionId = sessionID;
		iPendingSession.readState.setSuite(cs);
		iPendingSession.readState.setCompression(compMethod);
		// The write side gets its own copy of the suite, so read and write ciphers keep separate
		// state.
		iPendingSession.writeState
				.setSuite(cs.copy());
		iPendingSession.writeState
				.setCompression(compMethod);
		iPendingSession.initCiphers();
		continueServerHandshake(cr);
	}

	private void processSsl2ClientHello(PacketBuffer message) throws Exception {
		// Handles an SSL 2.0-format hello that offers SSL 3.0 or newer. Cipher specs are 3 bytes
		// each. The offered session ID is skipped in favour of a new random one, and the challenge
		// becomes the client random. Compression is fixed to 0, and no resume is tried.
		fireStatus("ClientHello (SSL2) message received");
		short version = message.readShort();
		if (version < 768) {
			throw new CertificateException(
					278,
					"SSL2 not supported");
		}
		iPendingSession = createSession();
		iPendingSession.clientVersion = version;
		version = negotiateVersion(version);
		iPendingSession.version = version;
		short cipherLength = message.readShort();
		cipherLength /= 3;
		short sessionIDLength = message.readShort();
		short challengeLength = message.readShort();
		int[] ciphers = new int[cipherLength];
		for (int i = 0; i < cipherLength; i++) {
			ciphers[i] = message.readInt24();
		}
		fireStatus(describeCipherSuites(ciphers));
		CipherSuite cs = CipherSuite.negotiate(
				ciphers, iCertificate, iCipherList,
				iVerifyClient, iWeakKeysValid);
		if (cs == null) {
			sendAlert(2,
					40);
			throw new CertificateException(278,
					"Could not agree on a cipher suite");
		}
		fireStatus(describeVersion(version));
		fireStatus("Selected Cipher Suite: " + cs);
		message.readBytes(sessionIDLength);
		byte[] sessionID = generateRandomBytes();
		byte[] challenge = message.readBytes(challengeLength);
		// Normalises the challenge to 32 bytes. 16 to 31 bytes are right-aligned behind zeros, so
		// 16 bytes land at offsets 16 to 31, while more than 32 keep the last 32 and fewer than 16
		// are refused.
		if (challengeLength < 16) {
			throw new CertificateException(278,
					"SSL2 ClientHello challenge too short");
		} else if (challengeLength >= 16 && challengeLength < 32) {
			byte[] padded = new byte[32];
			System.arraycopy(challenge, 0, padded, 32 - challengeLength,
					challengeLength);
			challenge = padded;
		} else if (challengeLength > 32) {
			byte[] truncated = new byte[32];
			System.arraycopy(challenge, challenge.length - 32, truncated, 0, 32);
			challenge = truncated;
		}
		iPendingSession.sessionId = sessionID;
		iPendingSession.clientRandom = challenge;
		iPendingSession.readState.setSuite(cs);
		iPendingSession.writeState.setSuite(cs.copy());
		iPendingSession.readState.setCompression(0);
		iPendingSession.writeState.setCompression(0);
		iPendingSession.initCiphers();
		continueServerHandshake(null);
	}

	private void continueServerHandshake(ClientServerRandom cr) throws Exception {
		// Sends ServerHello and enters state 8. With a cached session the old master secret is
		// reused, keys are derived, and ChangeCipherSpec and Finished follow at once. Otherwise
		// Certificate, any ServerKeyExchange, CertificateRequest when client auth is on, and
		// ServerHelloDone go out as one batched write.
		sendServerHello(iPendingSession);
		iHandshakeState = 8;
		if (iCurrSession == null) {
			iCurrSession = createSession();
		}
		if (cr != null) {
			iPendingSession.masterSecret = cr.getMasterSecret();
			iResumingSession = true;
			generateKeyBlock(iPendingSession);
			sendChangeCipherSpec();
			sendFinished(iPendingSession);
		} else {
			allocateOutputBuffer();
			try {
				if (iCertificate != null
						&& !iPendingSession.readState.suite.isAnonymous()) {
					sendCertificate();
				}
				sendServerKeyExchangeIfNeeded();
				if (iVerifyClient
						&& !iPendingSession.readState.suite.isAnonymous()) {
					sendCertificateRequest();
				}
				sendServerHelloDone();
			} finally {
				flushOutputBuffer();
			}
		}
	}

	private void processServerHello(PacketBuffer message, int messageLength)
			throws Exception {
		// Client side, valid only in state 0. The chosen version must be enabled. Random, session
		// ID, suite and compression go into the pending session, and any extensions are parsed.
		// The state becomes 1, or 8 when the echoed ID matches iPriorSession.
		fireStatus("ServerHello message received");
		if (iHandshakeState != 0) {
			unexpectedMessage("ServerHello");
		}
		short version = message.readShort();
		if (!isVersionEnabled(version)) {
			throw new CertificateException(276,
					"Error during handshake: The client and server cannot communicate, because they do not possess a common algorithm.");
		}
		iPendingSession.serverRandom = message.readBytes(32);
		int sessionIDLength = message.readByte();
		byte[] sessionID = message
				.readBytes(sessionIDLength);
		// After version (2), random (32) and the length-prefixed ID, 3 bytes remain for suite and
		// compression and anything beyond is extensions. A 70-byte body with a 32-byte ID leaves
		// 70-2-32-33 = 3, so no extensions; 80 would leave 13.
		messageLength = messageLength - 2 - 32 - (sessionID.length + 1);
		short cipherSuite = message.readShort();
		byte compressionMethod = message.readByte();
		iPendingSession.version = version;
		iPendingSession.sessionId = sessionID;
		iPendingSession.readState.setSuiteCode(cipherSuite);
		iPendingSession.readState.setCompression(compressionMethod);
		iPendingSession.writeState
				.setSuiteCode(cipherSuite);
		iPendingSession.writeState
				.setCompression(compressionMethod);
		iPendingSession.initCiphers();
		if (messageLength - 3 > 0) {
			int extensionsLength = message.readShort();
			parseExtensions(message, extensionsLength);
		}
		fireStatus(describeVersion(iPendingSession.version));
		fireStatus("Selected " + iPendingSession.readState.suite + " cipher suite");
		iHandshakeState = 1;
		iResumingSession = false;
		// On a match, keys come from the master secret that createSession copied into the pending
		// session, and the server's Finished is expected next.
		if (iPriorSession != null && sessionID.length > 0) {
			if (iPriorSession.matchesSessionId(sessionID)) {
				iHandshakeState = 8;
				generateKeyBlock(iPendingSession);
				if (iCurrSession == null) {
					iCurrSession = iPendingSession;
				} else {
					iCurrSession.copyFrom(iPendingSession);
				}
				iResumingSession = true;
				fireStatus("Resuming previous SSL session.");
			}
		}
	}

	private void parseExtensions(PacketBuffer message, int extensionsLength) {
		// Each entry is a 2-byte type and a 2-byte size, and the remaining length drops by 4 plus
		// size. Unknown types are skipped by size, and type 16, the ALPN type
		// buildClientExtensions offers, fills iApplProtocol.
		while (extensionsLength > 0) {
			short type = message.readShort();
			int size = message.readShort();
			switch (type) {
				case 16:
					int lenLeft = message.readShort();
					while (lenLeft > 0) {
						int lenAlpn = message.readByte();
						if (iApplProtocol.length() > 0) {
							iApplProtocol += ",";
						}
						byte[] arr = message.readBytes(lenAlpn);
						iApplProtocol = CodecUtils.bytesToString(arr);
						lenLeft -= (lenAlpn + 1);
					}
					break;
				default:
					message.readBytes(size);
					break;
			}
			extensionsLength -= (4 + size);
		}
	}

	private void processCertificate(PacketBuffer message, int certsLength)
			throws Exception {
		// Reads a 3-byte total, then 3-byte length-prefixed certificates, keeping only the first
		// unless full-chain reading is on. The first becomes the peer certificate and is
		// validated. A server requiring client certificates fails when none came, and otherwise
		// moves to state 4.
		fireStatus("Certificate message received");
		if ((iIsClient && iHandshakeState != 1)
				|| (!iIsClient && iHandshakeState != 3)) {
			unexpectedMessage("Certificate");
		}
		Vector certs = new Vector();
		certsLength = message.readInt24();
		int totalCertsLength = 0;
		while (totalCertsLength < certsLength) {
			int certLength = message.readInt24();
			totalCertsLength += 3;
			if (certLength > 0) {
				byte[] cert = message
						.readBytes(certLength);
				certs.add(cert);
				totalCertsLength += certLength;
				if (!isReadFullChain()) {
					break;
				}
			}
		}
		if (certs.size() > 0) {
			iPendingSession.peerCertificate = new SslCertificate((byte[]) certs.get(0));
		}
		if (iPendingSession.peerCertificate == null && !iIsClient) {
			if (iVerifyClient) {
				throw new CertificateException(
						276,
						"Client did not send any certificates and SSLAuthenticateClients is true");
			}
		}
		validateCertificateChain(iPendingSession.peerCertificate, certs);
		if (!iIsClient) {
			iHandshakeState = 4;
		}
	}

	private void processCertificateVerify(PacketBuffer message,
			int certificateVerifyLength) throws Exception {
		// Expected in state 4. The transcript so far is hashed SSL 3.0-style with the master
		// secret, with the session's handshake hash for key algorithm 1, or with SHA-1 otherwise.
		// The signature is then verified under the matching algorithm name, and success moves to
		// state 8.
		fireStatus("CertificateVerify message received");
		if (iHandshakeState != 4) {
			unexpectedMessage("CertificateVerify");
		}
		// TLS 1.2 puts a 2-byte algorithm pair ahead of the signature; it is read past and not
		// used.
		if (iPendingSession.isTls12()) {
			message.readShort();
		}
		int signatureLength = message.readShort();
		byte[] signature = message
				.readBytes(signatureLength);
		byte[] signedData = getHandshakeDigest();
		byte[] computedHash = null;
		if (iPendingSession.isSsl3()) {
			computedHash = computeSslRecordMacHash(null,
					iPendingSession.masterSecret, signedData);
		} else {
			if (iPendingSession.peerCertificate.getKeyAlgorithm() == 1) {
				computedHash = iPendingSession
						.handshakeHash(signedData);
			} else {
				Digest sha1 = CryptoUtils.createDigest("SHA1");
				computedHash = sha1.digest(signedData);
			}
		}
		String algo = "SHA1";
		if (iPendingSession.peerCertificate.getKeyAlgorithm() == 1) {
			if (iPendingSession.isTls12()) {
				algo = "SHA256";
			} else {
				algo = "MD5SHA1";
			}
		}
		if (!iPendingSession.verifySignature(computedHash,
				signature, algo)) {
			fireStatus("Could not validate client certificate verify message");
			throw new CertificateException(
					276,
					"Could not verify certificate verify signature");
		}
		iHandshakeState = 8;
	}

	private void processServerKeyExchange(PacketBuffer message,
			int serverKeyExchangeLength) throws Exception {
		fireStatus("ServerKeyExchange message received");
		if (iHandshakeState != 1) {
			unexpectedMessage("ServerKeyExchange");
		}
		// Codes 1 and 2 read RSA parameters, every other code Diffie-Hellman ones.
		int kexCode = iPendingSession.readState.suite.keyExchangeType();
		if (kexCode != 1 && kexCode != 2) {
			processDhServerKeyExchange(message,
					serverKeyExchangeLength);
		} else {
			processRsaServerKeyExchange(message,
					serverKeyExchangeLength);
		}
	}

	private void processCertificateRequest(PacketBuffer message,
			int certificateRequestLength) throws Exception {
		// Only records that a client certificate is wanted. Types and CA names are read past, and
		// processServerHelloDone then adds Certificate and CertificateVerify.
		fireStatus("CertificateRequest message received");
		if (iHandshakeState != 1) {
			unexpectedMessage("CertificateRequest");
		}
		int count = 0;
		count = message.readByte();
		count &= 65535;
		int[] array = new int[count];
		for (int i = 0; i < count; i++) {
			array[i] = message.readByte();
		}
		int len = message.readShort();
		message.readBytes(len);
		iPendingSession.clientCertRequested = true;
	}

	private void processDhServerKeyExchange(PacketBuffer message,
			int dhKeyExchangeLength) throws Exception {
		// Reads p, g and the server's public value, each with a 2-byte length, and refuses short
		// primes unless weak keys are allowed. For non-anonymous suites the signature over exactly
		// those bytes is verified. The parameters are kept for the client's own key pair.
		DhKeyParams keyParams = DhKeyParams.forClient();
		int startingPos = message.position();
		int plen = message.readShort();
		byte[] p = message
				.readBytes(plen);
		int glen = message.readShort();
		byte[] g = message
				.readBytes(glen);
		int yslen = message.readShort();
		byte[] ys = message
				.readBytes(yslen);
		keyParams.setPrime(p);
		keyParams.setGenerator(g);
		keyParams.setPeerPublicKey(ys);
		// Byte length times 8 is the bit size: a 96-byte prime is 768 bits and is refused, while
		// 128 bytes give exactly 1024 and pass.
		if (!iWeakKeysValid && ((keyParams.getPrime().length * 8) < 1024)) {
			sendAlert(2,
					47);
			throw new CertificateException(
					286,
					"Received a weak ephemeral Diffie-Hellman key (less than 1024 bits) in Server Key Exchange handshake message.");
		}
		int endingPos = message.position();
		int keyLength = endingPos - startingPos;
		// Exactly the bytes from the start of p to the end of the public value are signed.
		byte[] signedParams = message.copyRange(startingPos,
				keyLength);
		if (!iPendingSession.readState.suite.isAnonymous()) {
			String algo = "SHA1";
			if (iPendingSession.readState.suite.isRsaSigned()) {
				algo = "MD5SHA1";
			}
			if (iPendingSession.isTls12()) {
				short sigAlgo = message.readShort();
				if (iPendingSession.readState.suite.isRsaSigned()) {
					algo = "SHA256";
				}
				// 513 is 0x0201, the pair encodeSignatureAlgorithms emits for sha1-rsa, so it
				// switches back to SHA1 even for RSA-signed suites that moved to SHA256 just
				// above.
				if (sigAlgo == 513) {
					algo = "SHA1";
				}
			}
			verifyKeyExchangeSignature(signedParams, message,
					algo);
		}
		iPendingSession.dhParams = keyParams;
	}

	private void processRsaServerKeyExchange(PacketBuffer message,
			int rsaKeyExchangeLength) throws Exception {
		// Same flow as the DH case for a temporary RSA key. Modulus and exponent are read, their
		// signature is checked, and the key is stored for encrypting the pre-master secret.
		RsaKeyParams keyParams = new RsaKeyParams();
		int startingPos = message.position();
		int nlen = message.readShort();
		byte[] n = message
				.readBytes(nlen);
		int elen = message.readShort();
		byte[] e = message.readBytes(elen);
		keyParams.modulus = n;
		keyParams.exponent = e;
		int endingPos = message.position();
		int keyLength = endingPos - startingPos;
		byte[] signedParams = message.copyRange(startingPos,
				keyLength);
		String algo = "SHA1";
		if (iPendingSession.readState.suite.isRsaSigned()) {
			algo = "MD5SHA1";
		}
		if (iPendingSession.isTls12()) {
			short sigAlgo = message.readShort();
			if (iPendingSession.readState.suite.isRsaSigned()) {
				algo = "SHA256";
			}
			if (sigAlgo == 513) {
				algo = "SHA1";
			}
		}
		verifyKeyExchangeSignature(signedParams, message,
				algo);
		iPendingSession.setRsaKey(keyParams);
	}

	private void processServerHelloDone(int serverHelloDoneLength)
			throws Exception {
		// Sends the client's whole second flight in one write: Certificate if requested,
		// ClientKeyExchange (which derives master secret and keys), CertificateVerify if
		// requested, ChangeCipherSpec and Finished. State 8 means the server's Finished comes
		// next.
		fireStatus("ServerHelloDone message received");
		iHandshakeState = 8;
		allocateOutputBuffer();
		try {
			if (iPendingSession.clientCertRequested) {
				sendCertificate();
			}
			sendClientKeyExchange();
			if (iPendingSession.clientCertRequested) {
				sendCertificateVerify();
			}
			sendChangeCipherSpec();
			sendFinished(iPendingSession);
		} finally {
			flushOutputBuffer();
		}
	}

	private void processFinished(PacketBuffer message, int finishedLength)
			throws Exception {
		// Recomputes the peer's Finished value with the peer-side label over the transcript so far
		// and compares byte by byte; a mismatch sends a fatal alert and throws.
		if (iHandshakeState != 8) {
			unexpectedMessage("Finished");
		}
		byte[] verifyData = message
				.readBytes(finishedLength);
		byte[] label = iCurrSession.finishedLabel(false);
		byte[] finished = computeFinishedData(iCurrSession,
				label);
		for (int i = 0; i < finished.length; i++) {
			if (finished[i] != verifyData[i]) {
				sendAlert(2,
						40);
				throw new CertificateException(
						286,
						"Could not verify the Finished message received");
			}
		}
		fireStatus("Finished message received and verified successfully");
	}

	private void processClientKeyExchange(PacketBuffer message,
			int clientKeyExchangeLength) throws Exception {
		// A server accepts it in state 8, or in state 4 right after a client Certificate.
		if (iHandshakeState != 8 && iHandshakeState != 4) {
			unexpectedMessage("ClientKeyExchange");
		}
		int kexCode = iPendingSession.readState.suite.keyExchangeType();
		if (kexCode != 1 && kexCode != 2) {
			processDhKeyExchange(message,
					clientKeyExchangeLength);
		} else {
			processRsaKeyExchange(message,
					clientKeyExchangeLength);
		}
	}

	private void processRsaKeyExchange(PacketBuffer message,
			int rsaKeyExchangeLength) throws Exception {
		// TLS prefixes the encrypted secret with a 2-byte length, while SSL 3.0 uses the whole
		// body. If the decrypted secret does not start with the offered version bytes, a random
		// 48-byte secret replaces it and the handshake goes on, so the mismatch only shows when
		// Finished fails. The secret is zeroed after use.
		fireStatus("ClientKeyExchange message with rsa encrypted pre-master-secret received");
		byte[] epms = null;
		if (iPendingSession.isTls()) {
			int epmsLength = message.readShort();
			epms = message.readBytes(epmsLength);
		} else {
			epms = message.readBytes(rsaKeyExchangeLength);
		}
		byte[] pms = iPendingSession.decryptPreMasterSecret(epms);
		// An offered 0x0303 gives major 3 and minor 3.
		short majorVersion = (short) (byte) (iPendingSession.clientVersion >> 8);
		short minorVersion = (short) (byte) (iPendingSession.clientVersion & 255);
		if (pms[0] != majorVersion || pms[1] != minorVersion) {
			pms = CryptoUtils.randomBytes(48);
			fireStatus("Failed to decrypt Client RSA pre-master-secret, generating new random one");
		}
		generateMasterSecret(pms);
		clearArray(pms);
	}

	private void processDhKeyExchange(PacketBuffer message,
			int dhKeyExchangePacketLength) throws Exception {
		// The client's public value and the stored server DH parameters give the shared secret,
		// whose leading zero is trimmed before derivation. An empty value is refused, with a
		// message that depends on whether the client sent a certificate.
		fireStatus("ClientKeyExchange with client's diffie-hellman public key received");
		int keyLength = message.readShort();
		byte[] key = message
				.readBytes(keyLength);
		if (key.length == 0) {
			if (iPendingSession.peerCertificate == null) {
				throw new CertificateException(
						276,
						"Client has no certificate and didn't provide DH keys");
			} else {
				throw new CertificateException(
						278,
						"Certificates with Fixed Diffie-Hellman keys not supported at this time");
			}
		}
		iPendingSession.dhParams.setPeerPublicKey(key);
		byte[] pms = iPendingSession.dhParams.computeSharedSecret();
		generateMasterSecret(TlsSession.trimLeadingZero(pms));
		clearArray(pms);
	}

	private void logNegotiatedParams() {
		// Builds a one-line summary from the current session, then drops the transcript, sets
		// state 10 and reports success with a null error. An unknown version just leaves the
		// protocol name out.
		String s = "Negotiated SSL parameters:";
		s += " Protocol: ";
		switch (iCurrSession.version) {
			case 768:
				s += "SSL3";
				break;
			case 769:
				s += "TLS1";
				break;
			case 770:
				s += "TLS1.1";
				break;
			case 771:
				s += "TLS1.2";
				break;
		}
		CipherSuite cs = iCurrSession.readState.suite;
		s += " Cipher: " + cs.cipherName() + " Cipher strength: "
				+ cs.keyLength() * 8;
		s += " Hash: " + cs.hashAlgorithm();
		s += " Hash Strength: "
				+ CodecUtils.formatLong((long) cs.macLength(), 4);
		s += " Key exchange: " + cs.keyExchangeName();
		s += " Key exchange strength: " + iCurrSession.keyExchangeStrength();
		fireStatus(s);
		iMessages = null;
		iHandshakeState = 10;
		completeHandshake(null);
	}

	private void unexpectedMessage(String message) throws Exception {
		String err = "Unexpected " + message
				+ " message received from peer. Aborting.";
		// The fatal alert goes out before the throw, so the peer learns why the connection ends.
		sendAlert(2,
				10);
		fireStatus(err);
		throw new CertificateException(
				276, message);
	}

	private void startHandshakeSequence() throws Exception {
		// With SSL 3.0 enabled the first hello uses the SSL 2.0 format, otherwise a normal TLS
		// ClientHello.
		if (isSsl3Enabled()) {
			sendSsl2ClientHello();
		} else {
			sendClientHello();
		}
	}

	private void sendSsl2ClientHello() throws Exception {
		// Builds an SSL 2.0-format hello: length placeholder, type 1, highest enabled version, the
		// lengths of specs, ID and challenge, then 3-byte suite codes, ID and a 16-byte challenge.
		// The first 16 random bytes are zeroed and the last 16 are sent, so the server's
		// right-aligned padding rebuilds the same 32-byte random.
		iHandshakeState = 0;
		iReadBuff = null;
		iMessages = new PacketBuffer();
		iPendingSession = createSession();
		PacketBuffer record = new PacketBuffer();
		record.writeShort(0);
		record.putByte((byte) 1);
		iPendingSession.clientVersion = selectHighestVersion();
		record.putShort(iPendingSession.clientVersion);
		fireStatus(describeEnabledVersions());
		int[] allCiphers = CipherSuite.listEnabled(
				iCipherList, iPendingSession.clientVersion, iWeakKeysValid);
		byte[] sessionID = iPendingSession.sessionId;
		if (sessionID == null) {
			sessionID = ComponentBase.EMPTY_BYTES;
		}
		record.writeShort(allCiphers.length * 3);
		record.writeShort(sessionID.length);
		record.writeShort(16);
		for (int i = 0; i < allCiphers.length; i++) {
			record.writeInt24(allCiphers[i]);
		}
		fireStatus(describeCipherSuites(allCiphers));
		record.writeBytes(sessionID);
		for (int i = 0; i < 16; i++) {
			iPendingSession.clientRandom[i] = 0;
		}
		record.writeRange(iPendingSession.clientRandom, 16, 16);
		// Length excludes the 2 header bytes and has the top bit set: a 40-byte body gives 0x8028.
		int len = (record.length() - 2) & 32767 | 32768;
		record.setShort(0, len);
		// The transcript starts after the 2-byte header.
		iMessages.writeRange(record.array(), 2, record.length() - 2);
		emitRecord(record);
		fireStatus("ClientHello (SSL2) message sent");
	}

	private void sendClientHello() throws Exception {
		// Starts a fresh pending session and transcript in state 0. The hello offers the highest
		// enabled version, the client random, any reusable session ID, every enabled suite, null
		// compression only and the extensions.
		iHandshakeState = 0;
		iReadBuff = null;
		iMessages = new PacketBuffer();
		iPendingSession = createSession();
		PacketBuffer message = createHandshakeMessage((byte) 1);
		iPendingSession.clientVersion = selectHighestVersion();
		iPendingSession.version = iPendingSession.clientVersion;
		message.putShort(iPendingSession.clientVersion);
		message.writeBytes(iPendingSession.clientRandom);
		fireStatus(describeEnabledVersions());
		// The ID is set by createSession from the current or remembered session; without one an
		// empty ID asks for a full handshake.
		if (iPendingSession.sessionId != null) {
			message.writeByte(iPendingSession.sessionId.length);
			message.writeBytes(iPendingSession.sessionId);
		} else {
			message.writeByte(0);
		}
		int[] allCiphers = CipherSuite.listEnabled(
				iCipherList, iPendingSession.clientVersion, iWeakKeysValid);
		int allCiphersLength = allCiphers.length * 2;
		message.writeShort(allCiphersLength);
		for (int i = 0; i < allCiphers.length; i++) {
			message.writeShort(allCiphers[i]);
		}
		fireStatus(describeCipherSuites(allCiphers));
		message.writeByte(1);
		int compMethod = 0;
		message.writeByte(compMethod);
		PacketBuffer extensions = buildClientExtensions();
		// Without extensions even the length field is left out.
		if (extensions.length() > 0) {
			int extensionsLength = extensions.length();
			message.writeShort(extensionsLength);
			message.writeBytes(extensions.toByteArray());
		}
		sendHandshakeMessage(message);
		fireStatus("ClientHello message sent");
	}

	private PacketBuffer buildClientExtensions() {
		// Adds server name (type 0) when a host is set, signature algorithms (type 13) when TLS
		// 1.2 is on and the list encodes to something, and ALPN (type 16) when protocols are set.
		// A 4-byte host name gives extension length 9 and inner list length 7 (type byte, 2-byte
		// name length, name).
		PacketBuffer ext = new PacketBuffer();
		if (hasText(iServerName)) {
			byte[] serverName = CodecUtils.getAsciiBytes(iServerName);
			ext.writeShort(0);
			int len = serverName.length + 1 + 2 + 2;
			ext.writeShort(len);
			len = serverName.length + 1 + 2;
			ext.writeShort(len);
			ext.writeByte(0);
			ext.writeShort(serverName.length);
			ext.writeBytes(serverName);
		}
		if (isTls12Enabled() && !CodecUtils.isNullOrEmpty(iSignatureAlgorithms)) {
			byte[] algorithms = encodeSignatureAlgorithms(iSignatureAlgorithms);
			if (algorithms.length > 0) {
				ext.writeShort(13);
				int len = 2 + algorithms.length;
				ext.writeShort(len);
				ext.writeShort(algorithms.length);
				ext.writeBytes(algorithms);
			}
		}
		if (!CodecUtils.isNullOrEmpty(iAlpn)) {
			String[] parts = CodecUtils.split(iAlpn, ",");
			if (parts.length > 0) {
				PacketBuffer list = new PacketBuffer();
				for (int i = 0; i < parts.length; i++) {
					// ALPN names carry a 1-byte length, so longer names are left out.
					if (parts[i].length() > 255) {
						continue;
					}
					list.putByte((byte) (parts[i].length() & 255));
					byte[] bytes = CodecUtils.getBytes(parts[i]);
					list.writeBytes(bytes);
				}
				byte[] listData = list.toByteArray();
				ext.writeShort(16);
				int listLength = 2 + listData.length;
				ext.writeShort(listLength);
				ext.writeShort(listData.length);
				ext.writeBytes(listData);
			}
		}
		return ext;
	}

	private void sendServerHello(TlsSession session) throws Exception {
		// Mirrors the pending session's version, server random, session ID, suite code and
		// compression, and adds no extensions.
		PacketBuffer message = createHandshakeMessage((byte) 2);
		message.putShort(session.version);
		message.writeBytes(session.serverRandom);
		message.writeByte(session.sessionId.length);
		message.writeBytes(session.sessionId);
		message.writeShort(session.readState.suite.code());
		message.writeByte(session.readState.getCompression());
		sendHandshakeMessage(message);
		fireStatus("ServerHello message sent");
	}

	private void sendServerHelloDone() throws Exception {
		PacketBuffer message = createHandshakeMessage((byte) 14);
		sendHandshakeMessage(message);
		fireStatus("ServerHelloDone message sent");
	}

	private void sendCertificateRequest() throws Exception {
		// Offers two certificate types, 1 and 2, and for TLS 1.2 the pairs sha256-rsa and
		// sha1-dsa. Then come the DER subject names of the trust store, each with a 2-byte length.
		// The list length starts at 0 and is patched once the total is known, and the state
		// becomes 3.
		PacketBuffer message = createHandshakeMessage((byte) 13);
		message.writeByte(2);
		message.writeByte(1);
		message.writeByte(2);
		if (iPendingSession.isTls12()) {
			byte[] algo = encodeSignatureAlgorithms("sha256-rsa,sha1-dsa");
			message.writeShort(algo.length);
			message.writeBytes(algo);
		}
		TrustedCertificateStore trustedCerts = new TrustedCertificateStore();
		Vector knownCerts = trustedCerts.getTrustedSubjects();
		int pos = message.position();
		int totalCertsLen = 0;
		message.writeShort(0);
		for (int i = 0; i < knownCerts.size(); i++) {
			byte[] data = (byte[]) knownCerts.get(i);
			// Names stop before the message would pass 16384 bytes, so the list may be cut short.
			if (message.position() + data.length + 2 > 16384) {
				fireStatus("CA certificates list exceeds 16K. The list will be truncated.");
				break;
			}
			message.writeShort(data.length);
			message.writeBytes(data);
			totalCertsLen += data.length + 2;
		}
		message.setShort(pos, totalCertsLen);
		sendHandshakeMessage(message);
		iHandshakeState = 3;
		fireStatus("CertificateRequest message sent");
	}

	private void sendChangeCipherSpec() throws Exception {
		// Sends the one-byte message, then saves the session for resumption, the client in
		// iPriorSession and the server in the cache, and switches writing to the pending write
		// state after resetting it.
		PacketBuffer message = new PacketBuffer();
		message.writeByte(1);
		sendRecord((byte) 20,
				iPendingSession.version, message);
		if (iIsClient) {
			iPriorSession = iPendingSession.toResumableSession();
			iPriorSession.setServerName(iServerName);
		} else {
			storeSession(iPendingSession.toResumableSession());
		}
		// A client that already has a current session keeps that object and only swaps its write
		// state; otherwise the pending session becomes current.
		if (!iIsClient || iCurrSession == null) {
			iCurrSession = iPendingSession;
		}
		iCurrSession.writeState = iPendingSession.writeState;
		iCurrSession.writeState.reset();
		fireStatus("ChangeCipherSpec message sent. Switching write context");
	}

	private void sendFinished(TlsSession session) throws Exception {
		// Uses our own side's label over the transcript so far; the message itself is then added
		// to the transcript.
		byte[] label = session.finishedLabel(true);
		PacketBuffer message = createHandshakeMessage((byte) 20);
		byte[] data = computeFinishedData(session, label);
		message.writeBytes(data);
		sendHandshakeMessage(message);
		fireStatus("Finished message sent");
	}

	private void sendAlert(int alertLevel, int alertDescription)
			throws Exception {
		// The alert record is versioned from the pending session, or from the current one when no
		// handshake is pending, and is encrypted when a write cipher is active.
		PacketBuffer message = new PacketBuffer(2);
		message.writeByte(alertLevel);
		message.writeByte(alertDescription);
		TlsSession session = iPendingSession;
		if (session == null) {
			session = iCurrSession;
		}
		sendRecord((byte) 21, session.version, message);
	}

	private byte[] getHandshakeDigest() {
		// Returns raw transcript bytes, not a hash; callers hash them as the version requires.
		return iMessages.toByteArray();
	}

	private void sendCertificate() throws Exception {
		// Each certificate goes out with a 3-byte length, and without a certificate an empty list
		// (total 0) is sent. If the chain cannot be built, an error is reported and only the
		// certificate itself is sent. Empty encodings are skipped.
		PacketBuffer record = createHandshakeMessage((byte) 11);
		if (iCertificate == null) {
			record.writeInt24(0);
		} else {
			PacketBuffer messages = new PacketBuffer();
			SslCertificate[] certs = null;
			try {
				certs = iCertificate.getChain();
			} catch (CertificateException e) {
				reportError(279,
						"Could not get certificate chain for our certificate");
				certs = new SslCertificate[1];
				certs[0] = iCertificate;
			}
			for (int i = 0; i < certs.length; i++) {
				// the last certificate of a longer chain is not sent
				if (i == certs.length - 1 && i > 0) {
					break;
				}
				byte[] data = certs[i].getEncoded();
				if (data != null && data.length > 0) {
					messages.writeInt24(data.length);
					messages.writeBytes(data);
				}
			}
			record.writeInt24(messages.length());
			record.writeRange(messages.array(), 0, messages.length());
		}
		sendHandshakeMessage(record);
		fireStatus("Certificate sent to peer");
	}

	private void sendServerKeyExchangeIfNeeded() throws Exception {
		// Codes 5 to 10 send Diffie-Hellman parameters. Code 2 sends a temporary RSA key only when
		// the pending session needs one, and all other codes send nothing.
		int kexCode = iPendingSession.readState.suite.keyExchangeType();
		if (kexCode != 2) {
			switch (kexCode) {
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					sendDhServerKeyExchange();
					break;
				default:
					break;
			}
		} else if (iPendingSession.needsServerKeyExchange()) {
			sendRsaServerKeyExchange();
		}
	}

	private void sendRsaServerKeyExchange() throws Exception {
		// The temporary key stays in the pending session for decrypting the client's secret.
		// Modulus and exponent go out without leading zero bytes, each with a 2-byte length. The
		// signature covers both randoms and those bytes, with the algorithm pair inserted ahead of
		// it for TLS 1.2.
		RsaKeyParams keys = TlsSession.generateRsaKeys();
		byte[] n = TlsSession.trimLeadingZero(keys.modulus);
		byte[] e = TlsSession.trimLeadingZero(keys.exponent);
		iPendingSession.setRsaKey(keys);
		PacketBuffer paramCollector = new PacketBuffer(n.length + e.length + 4);
		paramCollector.writeShort(n.length);
		paramCollector.writeBytes(n);
		paramCollector.writeShort(e.length);
		paramCollector.writeBytes(e);
		byte[] params = paramCollector.toByteArray();
		PacketBuffer message = createHandshakeMessage((byte) 12);
		message.writeBytes(params);
		String algo = "SHA1";
		if (iPendingSession.readState.suite.isRsaSigned()) {
			algo = "MD5SHA1";
		}
		if (iPendingSession.isTls12()) {
			byte[] algoData = encodeSignatureAlgorithms(iPendingSession.readState.suite.isRsaSigned() ? "sha256-rsa"
					: "sha1-dsa");
			message.writeBytes(algoData);
			if (iPendingSession.readState.suite.isRsaSigned()) {
				algo = "SHA256";
			}
		}
		byte[] signature = signKeyExchange(params, algo);
		int sigLength = signature.length;
		message.writeShort(sigLength);
		message.writeBytes(signature);
		sendHandshakeMessage(message);
		fireStatus("ServerKeyExchange message with ephemeral RSA keys sent");
	}

	private void sendDhServerKeyExchange() throws Exception {
		// Generates DH parameters of iDHKeySize bits, passing the suite's export flag, then sends
		// p, g and the public value, signed unless the suite is anonymous. The parameters are kept
		// so processDhKeyExchange can finish the agreement.
		DhKeyParams keys = DhKeyParams.forServer();
		keys.generate(iPendingSession.readState.suite
				.isExport(), iDHKeySize);
		byte[] p = TlsSession.trimLeadingZero(keys.getPrime());
		byte[] g = keys.getGenerator();
		byte[] ys = TlsSession.trimLeadingZero(keys.getPublicKey());
		PacketBuffer paramCollector = new PacketBuffer(p.length + g.length + ys.length
				+ 6);
		paramCollector.writeShort(p.length);
		paramCollector.writeBytes(p);
		paramCollector.writeShort(g.length);
		paramCollector.writeBytes(g);
		paramCollector.writeShort(ys.length);
		paramCollector.writeBytes(ys);
		byte[] keyParams = paramCollector.toByteArray();
		PacketBuffer message = createHandshakeMessage((byte) 12);
		message.writeBytes(keyParams);
		if (!iPendingSession.readState.suite.isAnonymous()) {
			String algo = "SHA1";
			if (iPendingSession.readState.suite.isRsaSigned()) {
				algo = "MD5SHA1";
			}
			if (iPendingSession.isTls12()) {
				byte[] algoData = encodeSignatureAlgorithms(iPendingSession.readState.suite.isRsaSigned() ? "sha256-rsa"
						: "sha1-dsa");
				message.writeBytes(algoData);
				if (iPendingSession.readState.suite.isRsaSigned()) {
					algo = "SHA256";
				}
			}
			byte[] signature = signKeyExchange(keyParams, algo);
			int sigLength = signature.length;
			message.writeShort(sigLength);
			message.writeBytes(signature);
		}
		iPendingSession.dhParams = keys;
		sendHandshakeMessage(message);
		fireStatus("ServerKeyExchange message with Diffie-Hellman keys sent");
	}

	private void sendClientKeyExchange() throws Exception {
		// Either branch leaves the master secret set, so the key block is derived right after.
		int kexCode = iPendingSession.writeState.suite.keyExchangeType();
		if (kexCode != 1 && kexCode != 2) {
			sendDhClientKeyExchange();
		} else {
			sendRsaClientKeyExchange();
		}
		generateKeyBlock(iPendingSession);
	}

	private void sendRsaClientKeyExchange() throws Exception {
		// 48 random bytes whose first two are the offered version, e.g. 0x03 0x03, which the
		// server checks. The master secret is derived before encryption, and the plaintext is
		// zeroed after sending.
		byte[] pms = CryptoUtils.randomBytes(48);
		pms[0] = (byte) (iPendingSession.clientVersion >> 8);
		pms[1] = (byte) (iPendingSession.clientVersion & 255);
		generateMasterSecret(pms);
		PacketBuffer message = createHandshakeMessage((byte) 16);
		iPendingSession.encryptPreMasterSecret(pms, message);
		sendHandshakeMessage(message);
		fireStatus("ClientKeyExchange message with encrypted pre-master-secret sent");
		clearArray(pms);
	}

	private void sendDhClientKeyExchange() throws Exception {
		// Generates the client key pair from the server's parameters, sends the public value and
		// derives the master secret from the shared secret. An odd length drops the first byte, so
		// 129 bytes are sent as the 128 starting at index 1.
		iPendingSession.dhParams.generateKeyPair();
		byte[] yc = iPendingSession.dhParams.getPublicKey();
		PacketBuffer record = createHandshakeMessage((byte) 16);
		if ((yc.length & 1) != 0) {
			record.writeShort(yc.length - 1);
			record.writeRange(yc, 1, yc.length - 1);
		} else {
			record.writeShort(yc.length);
			record.writeBytes(yc);
		}
		sendHandshakeMessage(record);
		fireStatus("ClientKeyExchange message with Diffie-Hellman public key sent");
		byte[] pms = iPendingSession.dhParams.computeSharedSecret();
		generateMasterSecret(TlsSession.trimLeadingZero(pms));
		clearArray(pms);
	}

	private void sendCertificateVerify() throws Exception {
		// Signs the transcript so far with our key, choosing the hash as processCertificateVerify
		// does. Without a local certificate nothing is sent. TLS 1.2 inserts the algorithm pair
		// ahead of the signature.
		if (iCertificate == null) {
			return;
		}
		PacketBuffer message = createHandshakeMessage((byte) 15);
		byte[] ourMac = getHandshakeDigest();
		byte[] hashValue = null;
		if (iPendingSession.isSsl3()) {
			hashValue = computeSslRecordMacHash(null,
					iPendingSession.masterSecret, ourMac);
		} else {
			if (iPendingSession.localCertificate.getKeyAlgorithm() == 1) {
				hashValue = iPendingSession
						.handshakeHash(ourMac);
			} else {
				Digest sha1 = CryptoUtils.createDigest("SHA1");
				hashValue = sha1.digest(ourMac);
			}
		}
		byte[] signature = iPendingSession.sign(hashValue);
		if (iPendingSession.isTls12()) {
			byte[] algoData = encodeSignatureAlgorithms(iPendingSession.localCertificate.getKeyAlgorithm() == 1 ? "sha256-rsa"
					: "sha1-dsa");
			message.writeBytes(algoData);
		}
		int sigLength = signature.length;
		message.writeShort(sigLength);
		message.writeBytes(signature);
		sendHandshakeMessage(message);
	}

	private byte[] computeFinishedData(TlsSession session, byte[] label)
			throws Exception {
		byte[] masterSecret = session.masterSecret;
		byte[] ourMAC = getHandshakeDigest();
		byte[] finished = null;
		if (session.isSsl3()) {
			finished = computeSslRecordMacHash(label, masterSecret, ourMAC);
		} else {
			byte[] hmac = session.handshakeHash(ourMAC);
			CipherSuite suite = session.writeState.suite;
			if (suite == null) {
				suite = session.readState.suite;
			}
			finished = iCurrSession.prfWithLabel(masterSecret, label, hmac,
					suite.prfAlgorithm());
		}
		return finished;
	}

	private byte[] computeSslRecordMacHash(byte[] label, byte[] masterSecret,
			byte[] handshakeData) throws Exception {
		Digest md5Hash = Digest.getInstance("MD5");
		Digest sha1Hash = Digest.getInstance("SHA1");
		PacketBuffer mastersAndMAC = new PacketBuffer();
		mastersAndMAC.writeBytes(handshakeData);
		if (label != null) {
			mastersAndMAC.writeBytes(label);
		}
		mastersAndMAC.writeBytes(masterSecret);
		byte[] lambdaMD5 = computeHmacPhash(md5Hash, masterSecret,
				CipherSuite.MD5_PAD2,
				computeHmac(md5Hash,
						mastersAndMAC.toByteArray(), CipherSuite.MD5_PAD1));
		byte[] lambdaSHA1 = computeHmacPhash(sha1Hash, masterSecret,
				CipherSuite.SHA1_PAD2,
				computeHmac(sha1Hash,
						mastersAndMAC.toByteArray(), CipherSuite.SHA1_PAD1));
		return TlsUtils.concat(lambdaMD5, lambdaSHA1);
	}

	private void generateMasterSecret(byte[] pms) throws Exception {
		// Produces the 48-byte master secret with the pending session's PRF; TLS seeds it with the
		// label and both randoms, SSL 3.0 with the randoms alone.
		logKeyMaterial("pre-master-secret", pms);
		byte[] prf = null;
		if (iPendingSession.isTls()) {
			prf = deriveTlsMasterSecret(pms);
		} else {
			prf = deriveSslMasterSecret(pms);
		}
		iPendingSession.masterSecret = prf;
		logKeyMaterial("master-secret", iPendingSession.masterSecret);
		fireStatus("Master Secret Key generated");
	}

	private byte[] deriveTlsMasterSecret(byte[] pms) throws Exception {
		byte[] label = TlsUtils.MASTER_SECRET_LABEL;
		byte[] client = iPendingSession.clientRandom;
		logKeyMaterial("client-random", client);
		byte[] server = iPendingSession.serverRandom;
		logKeyMaterial("server-random", server);
		byte[] seed = TlsUtils.concatThree(label, client, server);
		byte[] prf = iPendingSession.prf(pms, seed, 48);
		return prf;
	}

	private byte[] deriveSslMasterSecret(byte[] pms) throws Exception {
		byte[] client = iPendingSession.clientRandom;
		logKeyMaterial("client-random", client);
		byte[] server = iPendingSession.serverRandom;
		logKeyMaterial("server-random", server);
		byte[] seed = TlsUtils.concat(client, server);
		byte[] prf = iPendingSession.prf(pms, seed, 48);
		return prf;
	}

	private byte[] computeHmac(Digest h, byte[] secret, byte[] pad)
			throws CryptoException {
		// Resets the digest, hashes the data and then the pad, and returns the result.
		h.reset();
		h.update(secret, 0, secret.length, secret, 0);
		h.updateFinal(pad, 0, pad.length);
		byte[] hmacValue = CryptoUtils.finish(h);
		return hmacValue;
	}

	private byte[] computeHmacPhash(Digest h, byte[] secret,
			byte[] seed, byte[] lastLabel) throws CryptoException {
		// Like computeHmac, with a second block hashed between the first and the final one.
		h.reset();
		h.update(secret, 0, secret.length, secret, 0);
		h.update(seed, 0, seed.length, seed, 0);
		h.updateFinal(lastLabel, 0, lastLabel.length);
		byte[] hmacValue = CryptoUtils.finish(h);
		return hmacValue;
	}

	private TlsSession createSession() throws Exception {
		// Starts at version 769 until negotiation. On renegotiation it inherits ID, peer
		// certificate and master secret from the current session. A remembered resumable session
		// for the same server name overrides ID and secret when reuse is on. Our random is 4 bytes
		// of Unix seconds plus 28 random bytes.
		TlsSession session = new TlsSession();
		session.isClient = iIsClient;
		session.version = 769;
		session.localCertificate = iCertificate;
		if (iCurrSession != null) {
			session.sessionId = iCurrSession.sessionId;
			session.peerCertificate = iCurrSession.peerCertificate;
			session.masterSecret = iCurrSession.masterSecret;
		}
		if (iPriorSession != null && iPriorSession.isResumable() && iSessionReuse
				&& iPriorSession.matchesServerName(iServerName)) {
			session.sessionId = iPriorSession.getSessionId();
			session.masterSecret = iPriorSession.getMasterSecret();
		}
		PacketBuffer gmtUnixTime = new PacketBuffer();
		long time = System.currentTimeMillis() / 1000;
		gmtUnixTime.putUInt32(time);
		gmtUnixTime.writeRandom(28);
		if (iIsClient) {
			session.clientRandom = gmtUnixTime.toByteArray();
		} else {
			session.serverRandom = gmtUnixTime.toByteArray();
		}
		return session;
	}

	private void generateKeyBlock(TlsSession session) throws Exception {
		// Expands the master secret into 256 bytes, cut in order into client MAC key, server MAC
		// key, client key, server key, client IV and server IV as the suite sizes them. The seed
		// is server random then client random, with an empty label for SSL 3.0. Export suites
		// re-derive both keys and take their IVs from a separate block.
		byte[] masterSecret = session.masterSecret;
		CipherSuite suite = session.readState.suite;
		byte[] label = null;
		byte[] tmp = TlsUtils.concat(
				session.serverRandom, session.clientRandom);
		byte[] seed = tmp;
		if (session.isSsl3()) {
			label = ComponentBase.EMPTY_BYTES;
		} else {
			label = TlsUtils.KEY_EXPANSION_LABEL;
		}
		byte[] keyBlock = session.prfWithLabel(masterSecret, label,
				seed, 256);
		logKeyMaterial("Key Block", keyBlock);
		PacketBuffer keyBlockStream = new PacketBuffer(keyBlock);
		byte[] clientMACKey = null;
		byte[] serverMACKey = null;
		clientMACKey = keyBlockStream.readBytes(suite.macLength());
		logKeyMaterial("Client MAC Key", clientMACKey);
		serverMACKey = keyBlockStream.readBytes(suite.macLength());
		logKeyMaterial("Server MAC Key", serverMACKey);
		byte[] clientEncryption = keyBlockStream.readBytes(suite.keyLength());
		byte[] serverEncryption = keyBlockStream.readBytes(suite.keyLength());
		byte[] clientIV = null;
		byte[] serverIV = null;
		if (suite.isExport()) {
			seed = TlsUtils.concat(session.clientRandom,
					session.serverRandom);
			clientEncryption = session.prfWithLabel(clientEncryption,
					TlsUtils.CLIENT_WRITE_KEY_LABEL, seed, suite.exportKeyLength());
			serverEncryption = session.prfWithLabel(serverEncryption,
					TlsUtils.SERVER_WRITE_KEY_LABEL, seed, suite.exportKeyLength());
			byte[] ivBlock = session.prfWithLabel(ComponentBase.EMPTY_BYTES,
					TlsUtils.IV_BLOCK_LABEL, seed, suite.blockSize() * 2);
			keyBlockStream = new PacketBuffer(ivBlock);
		}
		clientIV = keyBlockStream.readBytes(suite.blockSize());
		serverIV = keyBlockStream.readBytes(suite.blockSize());
		logKeyMaterial("Client Encryption Key", clientEncryption);
		logKeyMaterial("Server Encryption Key", serverEncryption);
		logKeyMaterial("Client IV", clientIV);
		logKeyMaterial("server IV", serverIV);
		session.setMacKeys(clientMACKey, serverMACKey);
		session.setClientWriteKeys(clientEncryption, clientIV);
		session.setServerWriteKeys(serverEncryption, serverIV);
	}

	private boolean isVersionEnabled(short protocolVersion) {
		// Only 768 to 771 can be enabled; any other value is refused.
		if (protocolVersion == 768 && isSsl3Enabled()) {
			return true;
		}
		if (protocolVersion == 769 && isTls10Enabled()) {
			return true;
		}
		if (protocolVersion == 770 && isTls11Enabled()) {
			return true;
		}
		if (protocolVersion == 771 && isTls12Enabled()) {
			return true;
		}
		return false;
	}

	private boolean validateCertificateChain(SslCertificate leaf,
			Vector certs) throws Exception {
		// Later failures overwrite earlier status: validity period, trust chain, then, client
		// side, host name and TLS 1.2 signature rules. authenticateServer has the final say, and a
		// refusal sends a fatal alert and throws.
		int chainStatus = 0;
		String chainText = "";
		int extStatus = leaf.getValidityStatus();
		if (extStatus != 0) {
			chainStatus = -2146762495;
			chainText = "A required certificate is not within its validity period.";
		} else {
			chainText = "OK";
			chainStatus = 0;
		}
		String sChain = "";
		for (int ix = 0; ix < certs.size(); ix++) {
			byte[] data = (byte[]) certs.get(ix);
			if (sChain.length() > 0) {
				sChain += "\r\n";
			}
			// Certificates are joined as PEM blocks separated by CRLF; the listener receives this
			// text.
			sChain += CodecUtils.bytesToString(CodecUtils
					.encodePem(data, "CERTIFICATE"));
		}
		try {
			TrustedCertificateStore trustedCerts = new TrustedCertificateStore();
			SslCertificate copy = leaf;

			// With more than one certificate the trust check runs on a certificate built from the
			// whole PEM chain text instead of the leaf alone.
			if (certs.size() > 1) {
				if (sChain.length() > 0) {
					copy = new SslCertificate(9,
							sChain, "", leaf.getSubject());
				}
			}
			int trustStatus = trustedCerts.checkChain(copy,
					iCATrustStore);

			if (trustStatus != 0) {
				chainStatus = -2146762487;
				chainText = "A certification chain processed correctly but terminated in a root certificate not trusted by the trust provider.";
			}
		} catch (Exception e) {
			chainStatus = -2146762487;
			chainText = "Error verifying certificate chain: " + e;
			reportError(
					280,
					"Error verifying certificate chain: " + e);
		}
		if (iIsClient) {
			boolean ignoreCertMatch = (iDirection & 0x80000000) != 0;
			// The host must match either the subject's common name or one of the alternative
			// names.
			if (!ignoreCertMatch && !TlsUtils.matchesCommonName(leaf.getSubject(), iServerName)
					&& !TlsUtils.matchesAltNames(leaf.getSubjectAltNames(), iServerName)) {
				chainStatus = 275;
				chainText = "Server name does not match server certificate";
			}
			if (!CodecUtils.isNullOrEmpty(iSignatureAlgorithms)) {
				// In TLS 1.2 the leaf's signature algorithm name must map to a pair allowed by
				// iSignatureAlgorithms; an unknown name or a disallowed pair throws at once,
				// without asking the listener.
				if (iPendingSession.isTls12()) {
					if (leaf != null && leaf.getSignatureAlgorithm() != null) {
						String algOid = leaf.getSignatureAlgorithm().trim();
						boolean valid = false;
						if (algOid.equalsIgnoreCase("sha1RSA")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"sha1", "rsa");
						} else if (algOid.equalsIgnoreCase("DATA_STRUCTURE")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"sha1", "dsa");
						} else if (algOid.equalsIgnoreCase("RSA_MD5")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"md5", "rsa");
						} else if (algOid.equalsIgnoreCase("RSA_MD5RSA")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"md5", "rsa");
						} else if (algOid.equalsIgnoreCase("RSA_SHA1RSA")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"sha1", "rsa");
						} else if (algOid.equalsIgnoreCase("RSA_SHA256RSA")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"sha256", "rsa");
						} else if (algOid.equalsIgnoreCase("RSA_SHA384RSA")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"sha384", "rsa");
						} else if (algOid.equalsIgnoreCase("RSA_SHA512RSA")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"sha512", "rsa");
						} else if (algOid.equalsIgnoreCase("RSA_SHA224RSA")) {
							valid = matchesAlgorithm(iSignatureAlgorithms,
									"sha224", "rsa");
						} else {
							String err = "Unrecognized server certificate signature algorithm ("
									+ algOid + ").";
							fireStatus(err);
							throw new CertificateException(
									280,
									err);
						}
						if (!valid) {
							String err = "Unsupported certificate signature algorithm ("
									+ algOid
									+ "). "
									+ "Supported signature algorithms: "
									+ iSignatureAlgorithms;
							fireStatus(err);
							throw new CertificateException(
									280,
									err);
						}
					}
				}
			}
		}
		String sName = (iIsClient) ? "Server" : "Client";
		if (chainStatus != 0) {
			String err = "Error verifying "
					+ sName
					+ " certificate: "
					+ CodecUtils.formatInt(chainStatus, 4,
							true)
					+ " " + chainText;
			fireStatus(err);
			reportError(
					280,
					err);
		}
		boolean retval = authenticateServer(CodecUtils
				.getBytes(sChain), leaf, chainStatus,
				chainText);
		if (!retval) {
			sendAlert(2,
					46);
			fireStatus(sName
					+ " certificate validation failed. Aborting connection...");
			throw new CertificateException(
					280,
					sName + " certificate validation failed. Connection aborted.");
		}
		return retval;
	}

	private void appendRecordMac(byte[] data, PacketBuffer tmpRecord,
			long seqNumber, byte contentType) throws CryptoException {
		// Uses the current write state, so it serves outgoing records only.
		byte[] mac = computeRecordMac(iCurrSession.writeState,
				data, 0, data.length, seqNumber, contentType);
		tmpRecord.writeBytes(mac);
	}

	private byte[] computeRecordMac(CipherState state, byte[] data, int offset,
			int length, long seqNumber, byte contentType)
			throws CryptoException {
		// The version of the current session picks the MAC construction for both directions.
		if (iCurrSession.isTls()) {
			return computeTlsRecordMac(state, data, offset, length, seqNumber,
					contentType);
		} else {
			return computeSslRecordMac(state, data, offset, length, seqNumber,
					contentType);
		}
	}

	private byte[] computeTlsRecordMac(CipherState state, byte[] data, int offset,
			int length, long seqNumber, byte contentType)
			throws CryptoException {
		// Input is an 8-byte sequence number, type, version and 2-byte length ahead of the data,
		// e.g. 13 + 100 bytes for a 100-byte record.
		PacketBuffer macRecord = new PacketBuffer(13 + length);
		macRecord.writeLong(seqNumber);
		macRecord.putByte(contentType);
		macRecord.putShort(iCurrSession.version);
		macRecord.writeShort(length);
		macRecord.writeRange(data, offset, length);
		CipherSuite suite = state.suite;
		byte[] result = suite.computeMac(macRecord.toByteArray());
		return result;
	}

	private byte[] computeSslRecordMac(CipherState state, byte[] data, int offset,
			int length, long seqNumber, byte contentType)
			throws CryptoException {
		// Inner hash of MAC key, pad 1, sequence number, type, length and data, then outer hash of
		// key, pad 2 and that inner result.
		CipherSuite suite = state.suite;
		byte[] key = suite.macSecret();
		byte[] firstPad = suite.innerPad();
		PacketBuffer bb = new PacketBuffer(key.length + 8 + 1 + 2 + length
				+ firstPad.length);
		bb.writeBytes(key);
		bb.writeBytes(firstPad);
		bb.writeLong(seqNumber);
		bb.putByte(contentType);
		bb.writeShort(length);
		bb.writeRange(data, offset, length);
		String algorithm = suite.hashAlgorithm();
		byte[] inside = computeHash(algorithm, bb.toByteArray());
		byte[] macValue = computeHash(algorithm,
				TlsUtils.concatThree(key, suite.outerPad(), inside));
		return macValue;
	}

	private static byte[] computeHash(String algorithm, byte[] data)
			throws CryptoException {
		Digest d = Digest.getInstance(algorithm);
		byte[] result = d.digest(data);
		return result;
	}

	private void verifyKeyExchangeSignature(byte[] params, PacketBuffer message,
			String algo) throws Exception {
		// Hashes both randoms plus the parameter bytes, reads the 2-byte length-prefixed signature
		// and checks it with the peer's key; failure sends a level-1 alert and throws.
		byte[] signed = TlsUtils.concatThree(iPendingSession.clientRandom,
				iPendingSession.serverRandom, params);
		byte[] digest = createHashAlgorithm(algo).digest(signed);
		int signatureLength = message.readShort();
		byte[] signature = message
				.readBytes(signatureLength);
		if (!iPendingSession.verifySignature(digest, signature, algo)) {
			sendAlert(1, 40);
			throw new CertificateException(
					276,
					"Failed to verify key exchange signature");
		}
	}

	private byte[] signKeyExchange(byte[] params, String algo)
			throws Exception {
		// Signs the same data verifyKeyExchangeSignature checks: client random, server random,
		// parameters.
		byte[] signed = TlsUtils.concatThree(iPendingSession.clientRandom,
				iPendingSession.serverRandom, params);
		byte[] digest = createHashAlgorithm(algo).digest(signed);
		byte[] signature = iPendingSession.sign(digest);
		return signature;
	}

	private byte[] generateRandomBytes() {
		return CryptoUtils.randomBytes(32);
	}

	private void clearArray(byte[] arr) {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = 0;
		}
	}

	private void storeSession(ClientServerRandom session) {
		if (iSessionStorage != null) {
			iSessionStorage.store(session);
		}
	}

	private ClientServerRandom lookupSession(byte[] sessionID) {
		// Without a cache every lookup misses, so such a server never resumes.
		if (iSessionStorage != null) {
			return iSessionStorage.lookup(sessionID);
		}
		return null;
	}

	private short selectHighestVersion() {
		// Newest enabled version wins: 771, then 770, 769 and 768.
		if (isTls12Enabled()) {
			return 771;
		}
		if (isTls11Enabled()) {
			return 770;
		}
		if (isTls10Enabled()) {
			return 769;
		}
		if (isSsl3Enabled()) {
			return 768;
		}
		throw new CertificateException(278,
				"No supported protocol versions enabled");
	}

	private short negotiateVersion(short clientVersion)
			throws Exception {
		// Caps the client's offer at 0x0303, then steps down past each disabled version. An offer
		// of 0x0303 with TLS 1.2 off and TLS 1.1 on yields 0x0302. Ending at SSL 3.0 while it is
		// disabled sends a fatal alert and throws.
		if (clientVersion < 768) {
			throw new CertificateException(
					278,
					"SSL 2.0 not supported");
		}
		if (clientVersion > 0x0303) {
			clientVersion = 0x0303;
		}
		if (clientVersion > 0x0302) {
			if (!isTls12Enabled()) {
				clientVersion = 0x0302;
			}
		}
		if (clientVersion > 0x0301) {
			if (!isTls11Enabled()) {
				clientVersion = 0x0301;
			}
		}
		if (clientVersion > 0x0300) {
			if (!isTls10Enabled()) {
				clientVersion = 0x0300;
			}
		}
		if (clientVersion == 0x0300 && !isSsl3Enabled()) {
			sendAlert(2,
					40);
			throw new CertificateException(276,
					"Client wants SSL3 protocol and it's disabled, or both SSL3 and TLS1 are disabled");
		}
		return clientVersion;
	}

	static boolean hasText(String s) {
		return s != null && s.length() != 0;
	}

	// encodes a list like "sha256-rsa,sha1-dsa" as (hash, signature) byte pairs
	static byte[] encodeSignatureAlgorithms(String algorithms) {
		// Each "hash-signature" entry becomes two bytes. none to sha512 map to 0 to 6 and all to
		// 255; anonymous, rsa, dsa and ecdsa map to 0 to 3, and all keeps 255.
		// "sha256-rsa,sha1-dsa" gives 04 01 02 02. Entries with an unknown half or not exactly two
		// parts are dropped.
		String[] entries = CodecUtils.splitTokens(algorithms, ",", true, true);
		ByteArrayBuilder builder = new ByteArrayBuilder();
		for (int i = 0; i < entries.length; i++) {
			String[] parts = CodecUtils.splitTokens(entries[i], "-", true, true);
			if (parts.length == 2) {
				String hash = parts[0].trim().toLowerCase();
				String signature = parts[1].trim().toLowerCase();
				int signatureId = 255;
				int hashId;
				if (hash.equals("none")) {
					hashId = 0;
				} else if (hash.equals("md5")) {
					hashId = 1;
				} else if (hash.equals("sha1")) {
					hashId = 2;
				} else if (hash.equals("sha224")) {
					hashId = 3;
				} else if (hash.equals("sha256")) {
					hashId = 4;
				} else if (hash.equals("sha384")) {
					hashId = 5;
				} else if (hash.equals("sha512")) {
					hashId = 6;
				} else if (hash.equals("all")) {
					hashId = 255;
				} else {
					hashId = -1;
				}
				if (signature.equals("anonymous")) {
					signatureId = 0;
				} else if (signature.equals("rsa")) {
					signatureId = 1;
				} else if (signature.equals("dsa")) {
					signatureId = 2;
				} else if (signature.equals("ecdsa")) {
					signatureId = 3;
				} else if (!signature.equals("all")) {
					signatureId = -1;
				}
				if (hashId >= 0 && signatureId >= 0) {
					builder.append(new byte[] { (byte) hashId, (byte) signatureId });
				}
			}
		}
		return builder.toByteArray();
	}

	static boolean matchesAlgorithm(String algorithms, String hash, String signature) {
		// Hash and signature are matched independently across entries, so "sha256-dsa,sha1-rsa"
		// accepts sha256 with rsa; the word all matches anything.
		String[] entries = CodecUtils.splitTokens(algorithms, ",", true, true);
		boolean hashMatched = false;
		boolean signatureMatched = false;
		for (int i = 0; i < entries.length; i++) {
			String[] parts = CodecUtils.splitTokens(entries[i], "-", true, true);
			if (parts.length == 2) {
				String entryHash = parts[0].trim().toLowerCase();
				String entrySignature = parts[1].trim().toLowerCase();
				if (!hashMatched) {
					if (entryHash.equals("none") && entryHash.equals(hash)) {
						hashMatched = true;
					} else if (entryHash.equals("md5") && entryHash.equals(hash)) {
						hashMatched = true;
					} else if (entryHash.equals("sha1") && entryHash.equals(hash)) {
						hashMatched = true;
					} else if (entryHash.equals("sha224") && entryHash.equals(hash)) {
						hashMatched = true;
					} else if (entryHash.equals("sha256") && entryHash.equals(hash)) {
						hashMatched = true;
					} else if (entryHash.equals("sha384") && entryHash.equals(hash)) {
						hashMatched = true;
					} else if (entryHash.equals("sha512") && entryHash.equals(hash)) {
						hashMatched = true;
					} else if (entryHash.equals("all")) {
						hashMatched = true;
					}
				}
				if (!signatureMatched) {
					if (entrySignature.equals("anonymous") && entrySignature.equals(signature)) {
						signatureMatched = true;
					} else if (entrySignature.equals("rsa") && entrySignature.equals(signature)) {
						signatureMatched = true;
					} else if (entrySignature.equals("dsa") && entrySignature.equals(signature)) {
						signatureMatched = true;
					} else if (entrySignature.equals("ecdsa") && entrySignature.equals(signature)) {
						signatureMatched = true;
					} else if (entrySignature.equals("all")) {
						signatureMatched = true;
					}
				}
				if (hashMatched && signatureMatched) {
					break;
				}
			}
		}
		return hashMatched && signatureMatched;
	}

	static String describeCipherSuites(int[] suites) {
		// Status text naming one suite per line.
		StringBuffer buffer = new StringBuffer();
		buffer.append("Cipher Suites:\r\n    ");
		for (int i = 0; i < suites.length; i++) {
			if (i > 0) {
				buffer.append(";\r\n    ");
			}
			buffer.append(CipherSuite.nameOf(suites[i]));
		}
		return buffer.toString();
	}

	static String describeVersion(int version) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Selected TLS Version: ");
		switch (version) {
			case 768:
				buffer.append("SSL3.0");
				break;
			case 769:
				buffer.append("TLS1.0");
				break;
			case 770:
				buffer.append("TLS1.1");
				break;
			case 771:
				buffer.append("TLS1.2");
				break;
			default:
				buffer.append("Unknown (" + version + ")");
				break;
		}
		return buffer.toString();
	}

	String describeEnabledVersions() {
		// Lists enabled versions newest first for status output.
		StringBuffer buffer = new StringBuffer();
		buffer.append("Enabling TLS versions: ");
		if (isTls12Enabled()) {
			buffer.append("TLS1.2 ");
		}
		if (isTls11Enabled()) {
			buffer.append("TLS1.1 ");
		}
		if (isTls10Enabled()) {
			buffer.append("TLS1.0 ");
		}
		if (isSsl3Enabled()) {
			buffer.append("SSL3.0");
		}
		return buffer.toString();
	}

	/**
	 * The certificate manager reports back through the two callbacks, which fill status, subject
	 * and issuer or the subject map. checkChain then follows issuer names through the loaded
	 * certificates to a self-signed one.
	 */
	static class TrustedCertificateStore implements CertificateListener {
		/**
		 * Static, so trusted certificates load once and are shared by all instances; certStore,
		 * mapping subject to DER name, belongs to each instance.
		 */
		private static Vector certs = null;
		private Hashtable oids;
		private int status = 0;
		private Hashtable certStore = null;
		private boolean loading = false;
		private String issuer = "";
		private String subject = "";

		public int checkChain(SslCertificate certificate, String trustStoreText) {
			// The manager walks the certificate's chain, which sets status and subject through
			// fireCertChain. Only with status 0 is that subject traced to a trusted root. Returns
			// 0 when trusted, else the manager's or findChain's status.
			CertificateManager certMgr = new CertificateManager(this, this);
			issuer = "";
			subject = "";
			certMgr.setCertificate(certificate);
			certMgr.listCertificateChain();
			if (status == 0) {
				findChain(subject, null);
			}
			return status;
		}

		public Vector getTrustedSubjects() {
			// The path comes from javax.net.ssl.trustStore or defaults to cacerts under java.home.
			// Each entry arrives through fireCertList, and certificates are collected only on the
			// first load by any instance. Returns the DER names of trusted subjects, or an empty
			// list when loading fails.
			if (certStore == null) {
				initOids();
				CertificateManager certMgr = new CertificateManager(this, this);
				certStore = new Hashtable();
				if (certs == null) {
					loading = true;
					certs = new Vector();
				}
				try {
					String fileName = System.getProperty("javax.net.ssl.trustStore");
					if (CodecUtils.isNullOrEmpty(fileName)) {
						fileName = PathUtils.join(System
								.getProperty("java.home"),
								"lib\\security\\cacerts");
					}
					certMgr.setData(CodecUtils.getBytes(fileName));
					certMgr.setStoreType(4);
					certMgr.listCertificates();
				} catch (Exception e) {
					return new Vector();
				} finally {
					loading = false;
				}
			}

			Vector retval = new Vector();
			HashCursor certEnum = SocketUtils.keys(certStore);
			while (certEnum.hasNext()) {
				retval.add(SocketUtils.get(certStore,
						certEnum.next()));
			}
			return retval;
		}

		@Override
		public void fireCertChain(byte[] certData, String certIssuer,
				String certSubject, String fingerprint, int chainStatus,
				int index) {
			// Each call overwrites the last, so after the walk these describe the final entry
			// reported.
			status = chainStatus;
			subject = certSubject;
			issuer = certIssuer;
		}

		@Override
		public void fireCertList(byte[] certData, String certSubject,
				String certIssuer, String serialNumber, boolean hasPrivateKey) {
			// The first entry per subject wins. Its DER name is stored, and during the first load
			// its certificate also joins the shared list.
			if (!certStore.containsKey(certSubject)) {
				SocketUtils.put(certStore, certSubject, encodeName(certSubject));
				if (loading) {
					certs.add(KeyCertUtil.parseCertificate(certData));
				}
			}
		}

		// encodes a distinguished name like "CN=x, O=y" as a DER Name
		private byte[] encodeName(String name) {
			// Splits "name=value" pairs at commas, dropping spaces from names, and double quotes
			// protect commas in values. Each pair becomes a SET holding one attribute, and the
			// SETs form a SEQUENCE (tag 48). "CN=x, O=y" gives two SETs.
			AsnWriter nameWriter = new AsnWriter();
			StringBuffer sbName = new StringBuffer();
			StringBuffer sbValue = new StringBuffer();
			boolean readingName = true;
			boolean quoted = false;
			boolean itemDone = false;
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (readingName) {
					if (c == '=') {
						readingName = false;
					} else if (c != ' ') {
						sbName.append(c);
					}
				} else {
					if (quoted) {
						if (c == '"') {
							quoted = false;
						} else {
							sbValue.append(c);
						}
					} else if (c == '"') {
						quoted = true;
					} else if (c == ',') {
						readingName = true;
						itemDone = true;
					} else {
						sbValue.append(c);
					}
					// The last character also ends the current pair, so the final value needs no
					// trailing comma.
					if (i == name.length() - 1) {
						itemDone = true;
					}
					if (itemDone) {
						AsnWriter item = encodeAttribute(sbName.toString(),
								sbValue.toString());
						nameWriter.add(wrapSet(item));
						sbValue.setLength(0);
						sbName.setLength(0);
						itemDone = false;
					}
				}
			}
			nameWriter.setTag(48);
			return nameWriter.toByteArray();
		}

		private AsnWriter wrapSet(AsnWriter item) {
			AsnWriter setWriter = new AsnWriter();
			// 49 is the DER SET tag.
			setWriter.setTag(49);
			setWriter.add(item);
			return setWriter;
		}

		private AsnWriter encodeAttribute(String name, String value) {
			// OID under tag 6, then the ASCII value under the string tag chosen for that OID.
			AsnWriter attribute = new AsnWriter();
			String oid = resolveOid(name);
			attribute.writeString(oid, 6);
			attribute.writeBytes(CodecUtils.getAsciiBytes(value),
					attributeTag(oid));
			attribute.finish();
			return attribute;
		}

		private String resolveOid(String name) {
			// An unknown attribute name is used unchanged as the OID text.
			String oid = (String) SocketUtils.get(oids, name);
			if (oid != null) {
				return oid;
			}
			return name;
		}

		private int attributeTag(String oid) {
			// C, SERIALNUMBER and UNSTRUCTUREDADDRESS get PrintableString (19). E, DC,
			// 0.9.2342.19200300.100.1.3 and UNSTRUCTUREDNAME get IA5String (22). Everything else
			// gets UTF8String (12).
			if (oid.equals("2.5.4.6") || oid.equals("2.5.4.5")
					|| oid.equals("1.2.840.113549.1.9.8")) {
				return 19;
			}
			if (oid.equals("1.2.840.113549.1.9.1")
					|| oid.equals("0.9.2342.19200300.100.1.2.25")
					|| oid.equals("0.9.2342.19200300.100.1.3")
					|| oid.equals("1.2.840.113549.1.9.2")) {
				return 22;
			}
			return 12;
		}

		private void initOids() {
			// Maps distinguished-name labels to dotted OIDs for encodeAttribute.
			oids = new Hashtable();
			SocketUtils.put(oids, "E", "1.2.840.113549.1.9.1");
			SocketUtils.put(oids, "DC", "0.9.2342.19200300.100.1.2.25");
			SocketUtils.put(oids, "CN", "2.5.4.3");
			SocketUtils.put(oids, "C", "2.5.4.6");
			SocketUtils.put(oids, "L", "2.5.4.7");
			SocketUtils.put(oids, "S", "2.5.4.8");
			SocketUtils.put(oids, "STREET", "2.5.4.9");
			SocketUtils.put(oids, "O", "2.5.4.10");
			SocketUtils.put(oids, "OU", "2.5.4.11");
			SocketUtils.put(oids, "T", "2.5.4.12");
			SocketUtils.put(oids, "PostalCode", "2.5.4.17");
			SocketUtils.put(oids, "SERIALNUMBER", "2.5.4.5");
			SocketUtils.put(oids, "UNSTRUCTUREDNAME", "1.2.840.113549.1.9.2");
			SocketUtils.put(oids, "UNSTRUCTUREDADDRESS",
					"1.2.840.113549.1.9.8");
		}

		// follows the issuer links through the trusted certificates up to a self-signed root
		private void findChain(String leaf, Vector chain) {
			// Finds the certificate whose subject equals the name, ignoring case, and stops when
			// it is self-signed. Otherwise it removes that certificate and searches for its
			// issuer, so each one is visited at most once. No match sets status 279; an empty name
			// throws.
			if (leaf.length() == 0) {
				throw new CertificateException(279,
						"Can not find certificate chain.");
			}
			// The first call works on a copy of the shared list, loading it when needed, so
			// removals never touch the shared one.
			if (chain == null) {
				if (certs == null) {
					try {
						getTrustedSubjects();
					} catch (Exception e) {
					}
				}
				chain = new Vector();
				chain.addAll(certs);
			}

			for (int index = 0; index < chain.size(); index++) {
				X509Certificate cur = (X509Certificate) chain.get(index);
				String subject = cur.getSubjectDN().getName();
				if (subject.equalsIgnoreCase(leaf)) {
					String issuer = cur.getIssuerDN().getName();
					if (issuer.equalsIgnoreCase(subject)) {
						return;
					}
					chain.remove(index);
					findChain(issuer, chain);
					return;
				}
			}
			status = 279;
		}
	}

	void logKeyMaterial(String desc, byte[] material) {
	}
}
