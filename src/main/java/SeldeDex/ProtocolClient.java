package SeldeDex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A line-based client protocol on the socket base. Input collects in inputBuffer; readLine takes
 * the next line (up to the line terminator) into lastLine, waiting up to the timeout. While
 * receiving is on, input that completes a line is also handed over as lastLine when it arrives.
 * Message data goes to outputStream or localFile (see writeOutput).
 */
abstract class ProtocolClient extends SocketServerBase {
	/** The codec for this client's text; the same object as the component's charset codec. */
	protected CharsetCodec charsetCodec;
	protected final ByteBuffer inputBuffer = new ByteBuffer();
	protected String lastLine = "";
	protected TransferProgress[] transfers = { new TransferProgress(), new TransferProgress() };
	protected int authMechanism = 0;
	protected int defaultPort = 0;
	protected int transferMode = 0;
	protected String localFile = "";
	protected OutputStream outputStream = null;
	protected Thread ownerThread = null;

	private byte[] lineTerminator = CRLF;
	private boolean receiving = false;
	private boolean interrupted = false;
	private int bufferSize = 65536;
	private int idleCounter = 0;
	private int charsetOption = 0;
	private int sslStartMode = 3;
	private String sortCharset = "";
	private String targetName = "";
	private OutputStream fileOutput = null;
	private long outputPosition = -1;

	ProtocolClient(Object listener, Object syncObject) {
		super(listener, syncObject);
		charsetCodec = new CharsetCodec();
		super.charsetCodec = charsetCodec;
		initTransferMode();
	}

	/** Puts the client back to its first state. */
	public abstract void reset();

	/** Called when an event listener is attached. */
	public void attach(Object listener) {
	}

	/** Sets the transfer mode the protocol starts with. */
	void initTransferMode() {
		transferMode = 0;
	}

	/** Bytes a protocol counts per line on top of its text. */
	protected int getExtraBytes() {
		return 2;
	}

	@Override
	protected String applyProperty(PropertySet property) {
		return handleOption(property);
	}

	protected String handleOption(PropertySet option) throws CertificateException {
		return super.applyProperty(option);
	}

	public int getAuthMechanism() {
		return authMechanism;
	}

	public void setAuthMechanism(int mechanism) throws CertificateException {
		authMechanism = mechanism;
	}

	/** 0: the default charset; 1: ISO-2022-JP. */
	public void setCharsetOption(int option) {
		charsetOption = option;
	}

	/** 3: plain connection. The TLS modes need the TLS engine, which is not part of this build. */
	public int getSslStartMode() {
		return sslStartMode;
	}

	public String getSortCharset() {
		return sortCharset;
	}

	/** The Kerberos service name; empty for the default. */
	public String getTargetName() {
		return targetName;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	/** The longest line accepted; a longer one fails readLine. */
	public void setBufferSize(int size) throws CertificateException {
		if (size <= 0) throw new CertificateException(202, "Invalid buffer size " + size + ".");
		bufferSize = size;
	}

	/** Seconds of inactivity counted so far; traffic resets it to 0. */
	public void setIdleCounter(int seconds) {
		idleCounter = seconds;
	}

	public void setLineTerminator(byte[] terminator) {
		synchronized (syncObject) {
			lineTerminator = terminator == null ? EMPTY_BYTES : terminator;
		}
	}

	public void setOwnerThread(Thread thread) {
		ownerThread = thread;
	}

	public void clearOwnerThread() {
		ownerThread = null;
	}

	public void clearLastError() {
		synchronized (syncObject) {
			lastError = null;
		}
	}

	/** Claims the client for the calling thread before an action. */
	protected void prepareAction() {
		ownerThread = Thread.currentThread();
		interrupted = false;
	}

	/** Stops the action in progress by closing the connection. */
	public void interrupt() throws CertificateException {
		synchronized (syncObject) {
			interrupted = true;
			syncObject.notifyAll();
		}
		closeConnection(false, true);
	}

	public void openConnection() throws CertificateException {
		synchronized (syncObject) {
			inputBuffer.clear();
			receiving = false;
		}
		setConnected(true);
		notifyConnectionStatus("Connected", 0, "Connected to " + getRemoteHost() + ":" + getRemotePort() + ".", "");
	}

	public void closeConnection(boolean keepOpen, boolean force) throws CertificateException {
		cleanup(keepOpen, force);
	}

	public void disconnect(boolean force) throws CertificateException {
		closeConnection(false, force);
	}

	/** Ends the session. */
	public void logout() throws CertificateException {
		disconnect(false);
	}

	public void startSsl() throws CertificateException {
		throw new CertificateException(702, "SSL/TLS is not available: the TLS engine is not part of this build.");
	}

	public void sendBytes(byte[] data) throws CertificateException {
		idleCounter = 0;
		sendData(data);
	}

	public void sendRaw(String text) throws CertificateException {
		sendBytes(charsetCodec.encode(text));
	}

	public void sendLineAndRead(String line, String terminator) throws CertificateException {
		sendRaw(line + terminator);
		readLine();
	}

	/** While on, input completing a line is handed over as lastLine as it arrives. */
	public void setReceiving(boolean on) {
		synchronized (syncObject) {
			receiving = on;
		}
	}

	@Override
	public void onDataReceived(byte[] data, boolean endOfLine) {
		synchronized (syncObject) {
			inputBuffer.append(data);
			idleCounter = 0;
			if (receiving && lineTerminator.length > 0) {
				int at = inputBuffer.indexOf(lineTerminator);
				if (at >= 0) lastLine = takeLine(at);
			}
			syncObject.notifyAll();
		}
	}

	private String takeLine(int at) {
		byte[] line = inputBuffer.slice(0, at);
		inputBuffer.remove(0, at + lineTerminator.length);
		return decodeBytes(line, 0, line.length);
	}

	protected String decodeBytes(byte[] data, int offset, int count) {
		return new String(data, offset, count, StandardCharsets.ISO_8859_1);
	}

	/** Waits until input is buffered; fails on timeout or when the connection is gone. */
	public void readAvailable() throws CertificateException {
		synchronized (syncObject) {
			waitFor(false);
		}
	}

	/** Reads the next line into lastLine. */
	void readLine() throws CertificateException {
		synchronized (syncObject) {
			lastLine = takeLine(waitFor(true));
		}
	}

	/** Under syncObject: waits for input (or a whole line); returns the terminator position. */
	private int waitFor(boolean line) throws CertificateException {
		long deadline = System.currentTimeMillis() + timeout * 1000L;
		while (true) {
			if (interrupted) throw new CertificateException(201, "Interrupted.");
			int at = lineTerminator.length == 0 ? -1 : inputBuffer.indexOf(lineTerminator);
			if (line ? at >= 0 : inputBuffer.length() > 0) return at;
			if (line && inputBuffer.length() > bufferSize) throw new CertificateException(0, "Line longer than the buffer size of " + bufferSize + " bytes.");
			if (!isConnected()) throw new CertificateException(0, "Connection closed by remote host.");
			long left = deadline - System.currentTimeMillis();
			if (timeout > 0 && left <= 0) throw new CertificateException(201, "Timeout.");
			try {
				syncObject.wait(timeout > 0 ? Math.min(left, 1000) : 1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CertificateException(201, "Interrupted.");
			}
		}
	}

	public void setOutputStream(OutputStream stream) throws CertificateException {
		outputStream = stream;
	}

	public boolean isWritingToOutput() {
		return outputStream != null || localFile.length() > 0;
	}

	/** Where the next write to localFile goes; 0 empties the file. */
	public void setOutputPosition(int position) throws CertificateException {
		closeOutput();
		outputPosition = position;
	}

	/** Writes data and then suffix to outputStream, or else to localFile. */
	public void writeOutput(byte[] data, byte[] suffix) throws CertificateException {
		try {
			OutputStream out = outputStream;
			if (out == null) {
				if (fileOutput == null) {
					RandomAccessFile file = new RandomAccessFile(localFile, "rw");
					if (outputPosition >= 0) file.setLength(outputPosition);
					file.seek(file.length());
					fileOutput = new FileOutputStream(file.getFD());
				}
				out = fileOutput;
			}
			out.write(data);
			out.write(suffix);
		} catch (IOException e) {
			throw new CertificateException(128, "Cannot write to local file: " + CertificateException.describe(e));
		}
	}

	/** Closes the local file written to; a stream given by the caller stays open. */
	public void closeOutput() {
		if (fileOutput != null) {
			try {
				fileOutput.close();
			} catch (IOException e) {
				// closed anyway
			}
			fileOutput = null;
		}
		outputPosition = -1;
	}

	/** The CRAM-MD5 answer (RFC 2195) to a challenge: user, a space, and the hex HMAC-MD5 of it. */
	protected byte[] getCramMd5Response(byte[] challenge, String user, String password) throws CertificateException {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(CodecUtils.getBytes(password), "HmacMD5"));
			byte[] digest = mac.doFinal(challenge);
			StringBuilder answer = new StringBuilder(user).append(' ');
			for (int i = 0; i < digest.length; i++) answer.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
			return CodecUtils.toBytes(CodecUtils.encodeBase64(1, CodecUtils.encodeValue(answer.toString())));
		} catch (java.security.GeneralSecurityException e) {
			throw new CertificateException(e);
		}
	}

	/** NTLM and Kerberos tokens need engines that are not part of this build. */
	protected String getAuthToken(String mechanism, String user, String password, String target, String challenge) throws CertificateException {
		throw new CertificateException(702, mechanism + " authentication is not available in this build.");
	}

	protected String getGssapiResponse(byte[] challenge, String user) throws CertificateException {
		throw new CertificateException(702, "Kerberos authentication is not available in this build.");
	}

	public void onError(int errorCode, String description) {
	}

	public void notifyConnectionStatus(String connectionEvent, int statusCode, String message, String serverResponse) {
	}

	public void notifyPITrail(int direction, String message) {
	}

	public void notifyStartTransfer(int direction) {
	}

	public void notifyEndTransfer(int direction) {
	}
}
