package SeldeDex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The small TCP socket base. It holds one connection, either a socket it is given (an accepted
 * connection) or one it opens to remoteHost:remotePort, read by a thread that cuts the input at
 * the end-of-line bytes and hands each piece to onDataReceived. It also keeps the local host and
 * port that a listening server binds to.
 */
class SocketServerBase extends ComponentBase {
	/** Lock of the socket settings and state; waited on for state changes. */
	protected final Object properties = new Object();
	protected String localHost = "";
	protected String remoteHost = "";
	protected int remotePort = 0;
	/** Whether the threads this object starts are daemon threads. */
	protected boolean daemon = true;
	/** Seconds to wait for a connection or an operation; 0 waits without limit. */
	protected int timeout = 60;
	/** 3: plain sockets. The TLS modes need the TLS engine, which is not part of this build. */
	protected int certificateMode = 3;
	protected Object certificate = null;

	private int localPort = 0;
	private Socket socket = null;
	private boolean connected = false;
	private boolean acceptData = true;
	private byte[] eol = EMPTY_BYTES;

	SocketServerBase(Object listener, Object syncObject) {
		super(syncObject);
	}

	SocketServerBase(Object listener, Socket socket, Object syncObject) {
		super(syncObject);
		this.socket = socket;
	}

	@Override
	protected String handleConfigProperty(PropertySet property) throws CertificateException {
		return applyProperty(property);
	}

	protected String applyProperty(PropertySet property) {
		return super.handleConfigProperty(property);
	}

	/** Throws when the component is not licensed. */
	protected void checkActivation() throws CertificateException {
		LicenseChecker.requireLicense();
	}

	public int getCertificateMode() {
		return certificateMode;
	}

	public Object getCertificate() {
		return certificate;
	}

	public void setLocalPort(int port) throws CertificateException {
		if (port < 0 || port > 65535) throw new CertificateException(202, "Invalid port " + port + ".");
		localPort = port;
	}

	public int getLocalPort() {
		synchronized (properties) {
			return socket != null ? socket.getLocalPort() : localPort;
		}
	}

	public void setLocalHost(String host) throws CertificateException {
		localHost = host == null ? "" : host;
	}

	public String getLocalHost() {
		synchronized (properties) {
			return socket != null && socket.getLocalAddress() != null ? socket.getLocalAddress().getHostAddress() : localHost;
		}
	}

	public void setRemoteHost(String host) throws CertificateException {
		remoteHost = host == null ? "" : host;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemotePort(int port) throws CertificateException {
		if (port < 0 || port > 65535) throw new CertificateException(202, "Invalid port " + port + ".");
		remotePort = port;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public byte[] getEol() {
		return eol;
	}

	/** The bytes that end a line of input; empty hands the input on as it comes. */
	public void setEol(byte[] eol) {
		this.eol = eol == null ? EMPTY_BYTES : eol;
	}

	/** While false the reading thread leaves input unread. */
	public void setAcceptData(boolean accept) {
		synchronized (properties) {
			acceptData = accept;
			properties.notifyAll();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** Connects (opening the socket unless one was given) and starts reading, or disconnects. */
	public void setConnected(boolean connect) throws CertificateException {
		if (!connect) {
			cleanup(false, false);
			return;
		}
		if (connected) return;
		Socket own = socket;
		if (own == null) {
			if (remoteHost.length() == 0) throw new CertificateException(0, "RemoteHost is not set.");
			onConnectionStatus("Connecting", 0, "Connecting to " + remoteHost + ":" + remotePort + ".", "");
			try {
				own = new Socket();
				if (localHost.length() > 0 || localPort > 0) own.bind(new InetSocketAddress(localHost.length() > 0 ? localHost : null, localPort));
				own.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
			} catch (IOException e) {
				try {
					own.close();
				} catch (IOException ignored) {
				}
				throw new CertificateException(CertificateException.codeOf(e), "Cannot connect to " + remoteHost + ":" + remotePort + ": " + CertificateException.describe(e));
			}
		}
		synchronized (properties) {
			socket = own;
			connected = true;
		}
		final Socket reading = own;
		Thread reader = new Thread() {
			@Override
			public void run() {
				readLoop(reading);
			}
		};
		reader.setDaemon(daemon);
		reader.start();
		onConnected(0, "OK");
	}

	private void readLoop(Socket own) {
		ByteBuffer pending = new ByteBuffer();
		byte[] chunk = new byte[8192];
		String reason = "Connection closed by remote host.";
		try {
			InputStream in = own.getInputStream();
			while (true) {
				synchronized (properties) {
					while (!acceptData && socket == own) properties.wait(100);
					if (socket != own) return;
				}
				int n = in.read(chunk);
				if (n == -1) break;
				pending.append(chunk, 0, n);
				deliver(pending, false);
			}
			deliver(pending, true);
		} catch (InterruptedException e) {
			reason = "Interrupted.";
		} catch (IOException e) {
			synchronized (properties) {
				if (socket != own) return;
			}
			reason = CertificateException.describe(e);
		}
		if (closeSocket(own)) onDisconnected(0, reason);
		synchronized (syncObject) {
			syncObject.notifyAll();
		}
	}

	/** Hands each complete line on; at the end of input also what is left. */
	private void deliver(ByteBuffer pending, boolean end) {
		byte[] terminator = eol;
		if (terminator.length == 0) {
			if (pending.length() > 0) {
				byte[] data = pending.toByteArray();
				pending.clear();
				onDataReceived(data, false);
			}
			return;
		}
		int at;
		while ((at = pending.indexOf(terminator)) != -1) {
			byte[] line = pending.slice(0, at);
			byte[] rest = pending.bytesFrom(at + terminator.length);
			pending.set(rest);
			onDataReceived(line, true);
		}
		if (end && pending.length() > 0) {
			byte[] data = pending.toByteArray();
			pending.clear();
			onDataReceived(data, false);
		}
	}

	private boolean closeSocket(Socket own) {
		synchronized (properties) {
			if (socket != own || own == null) return false;
			socket = null;
			connected = false;
		}
		try {
			own.close();
		} catch (IOException e) {
			// already gone
		}
		return true;
	}

	/** Sends bytes on the connection. */
	public void sendData(byte[] data) throws CertificateException {
		Socket own = socket;
		if (own == null || !connected) throw new CertificateException(0, "Not connected.");
		try {
			OutputStream out = own.getOutputStream();
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new CertificateException(CertificateException.codeOf(e), "Cannot send data: " + CertificateException.describe(e));
		}
	}

	/**
	 * Ends the work in progress; unless keepOpen, the connection is closed too. force closes it
	 * at once, dropping unsent data.
	 */
	void cleanup(boolean keepOpen, boolean force) throws CertificateException {
		if (keepOpen) return;
		Socket own = socket;
		if (own != null && force) {
			try {
				own.setSoLinger(true, 0);
			} catch (IOException e) {
				// closing anyway
			}
		}
		if (closeSocket(own)) onDisconnected(0, "Disconnected.");
		synchronized (syncObject) {
			syncObject.notifyAll();
		}
	}

	/** Waits up to a tenth of a second for a change signalled on properties. */
	protected void waitForStateChange() throws CertificateException {
		synchronized (properties) {
			try {
				properties.wait(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CertificateException(201, "Interrupted.");
			}
		}
	}

	public void reportError(int code, String message) {
		onErrorStatus(code, message);
	}

	/** Keeps an exception from a background thread to be thrown later. */
	protected void handleException(Exception e) {
		setError(e);
	}

	public void onDataReceived(byte[] data, boolean endOfLine) {
	}

	public void onConnected(int statusCode, String description) {
	}

	public void onConnectionStatus(String connectionEvent, int statusCode, String description, String detail) {
	}

	public void onDisconnected(int statusCode, String description) {
	}
}
