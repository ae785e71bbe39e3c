package SeldeDex;

/**
 * A TCP client on the socket base: one operation at a time (beginOperation marks it busy, the
 * end of the connection ends it), input handed to processData, and a working directory.
 */
class TcpClientBase extends SocketServerBase {
	/** Whether helper threads started for the client are daemon threads. */
	protected boolean daemonThreads = true;
	private boolean busy = false;
	private String workingDirectory = "";

	TcpClientBase(Object listener, Object syncObject) {
		super(listener, syncObject);
	}

	/** Applies the defaults for a client of the service on the given port. */
	public void applySettings(int port) throws CertificateException {
		setRemotePort(port);
	}

	/** The server the client talks to. */
	public String getServerInfo() {
		return getRemoteHost();
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(String directory) {
		workingDirectory = directory == null ? "" : directory;
	}

	/** Changes the working directory; a relative path is taken from the current one. */
	public void changeDirectory(String path) {
		if (path == null || path.length() == 0) return;
		if (path.startsWith("/") || workingDirectory.length() == 0) workingDirectory = path;
		else workingDirectory = workingDirectory + (workingDirectory.endsWith("/") ? "" : "/") + path;
	}

	/** An operation is in progress until it ends or its connection closes. */
	public boolean isBusy() {
		return busy && isConnected();
	}

	protected void beginOperation() {
		busy = true;
	}

	/** Clears what an earlier operation left behind: its error. */
	protected void resetBuffers() {
		synchronized (syncObject) {
			lastError = null;
		}
	}

	/** Ends the operation and closes the connection. */
	void reset() {
		try {
			cleanup(false, true);
		} catch (CertificateException e) {
			// closing anyway
		}
		busy = false;
	}

	@Override
	void cleanup(boolean keepOpen, boolean force) throws CertificateException {
		super.cleanup(keepOpen, force);
		if (!keepOpen) busy = false;
	}

	public void clearCommand() throws CertificateException {
		reset();
	}

	public void writeBytes(byte[] data) throws CertificateException {
		sendData(data);
	}

	public void sendString(String text) throws CertificateException {
		sendData(CodecUtils.toBytes(text));
	}

	/** Waits until the server ends the operation by closing the connection. */
	protected void waitForCompletion() throws CertificateException {
		long deadline = System.currentTimeMillis() + timeout * 1000L;
		synchronized (syncObject) {
			while (isConnected()) {
				long left = deadline - System.currentTimeMillis();
				if (timeout > 0 && left <= 0) throw new CertificateException(201, "Timeout.");
				try {
					syncObject.wait(timeout > 0 ? left : 0);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new CertificateException(201, "Interrupted.");
				}
			}
			busy = false;
		}
	}

	@Override
	public void onDataReceived(byte[] data, boolean endOfLine) {
		processData(data, endOfLine);
	}

	/** Called with each piece of input. */
	public void processData(byte[] data, boolean endOfLine) {
	}
}
