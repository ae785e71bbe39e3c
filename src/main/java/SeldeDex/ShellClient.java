package SeldeDex;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ShellClient extends TcpClientBase {
	protected static final byte[] NUL_BYTES = CodecUtils.stringToBytes("\0");

	private byte[] terminator = ShellClient.LF;

	private int stderrPort;
	private boolean statusReceived;

	private ByteBuffer stderrBuffer = new ByteBuffer();
	private ByteBuffer stdoutBuffer = new ByteBuffer();

	private ShellClient.DataConnection stderrConnection = null;
	private ShellClient.AcceptThread acceptThread = null;

	private boolean stderrEnabled = true;

	protected String command = "";
	protected String user = "";
	protected String password = "";
	protected String statusText = "";
	protected int maxStdOut = -1;
	protected int maxStdErr = -1;

	ShellClient(Object syncObject) {
		super(null, syncObject);
		this.setEol(this.terminator);
		LicenseChecker.setActive(true);
	}

	@Override
	protected String handleConfigProperty(PropertySet property) throws CertificateException {
		if (property.hasName("EnableStderr")) {
			if (property.isQuery()) {
				return "" + this.isStderrEnabled();
			}
			this.setStderrEnabled(property.getBooleanValue());
		} else if (property.hasName("StderrPort")) {
			if (property.isQuery()) {
				return "" + this.getStderrPort();
			}
			this.setStderrPort(property.getIntValue());
		} else if (property.hasName("MaxStdOut")) {
			if (property.isQuery()) {
				return "" + this.getMaxStdOut();
			}
			this.setMaxStdOut(property.getIntValue());
		} else if (property.hasName("MaxStdErr")) {
			if (property.isQuery()) {
				return "" + this.getMaxStdErr();
			}
			this.setMaxStdErr(property.getIntValue());
		} else {
			return super.handleConfigProperty(property);
		}
		return "";
	}

	@Override
	public void clearCommand() throws CertificateException {
		this.execute((String) null);
	}

	public void setCommand(String command) throws CertificateException {
		this.execute(command);
	}

	@Override
	public void writeBytes(byte[] data) throws CertificateException {
		this.sendBytes(data);
	}

	public int getMaxStdOut() {
		return this.maxStdOut;
	}

	public void setMaxStdOut(int maxStdOut) {
		this.maxStdOut = maxStdOut;
	}

	public int getMaxStdErr() {
		return this.maxStdErr;
	}

	public void setMaxStdErr(int maxStdErr) {
		this.maxStdErr = maxStdErr;
	}

	public void setStderrEnabled(boolean enabled) throws CertificateException {
		this.stderrEnabled = enabled;
		if (!enabled) {
			this.stderrPort = 0;
		}
	}

	public boolean isStderrEnabled() {
		return this.stderrEnabled;
	}

	public void setStderrPort(int port) throws CertificateException {
		this.stderrPort = port;
	}

	public int getStderrPort() {
		return this.stderrPort;
	}

	public boolean isIdle() {
		return !this.isBusy();
	}

	public byte[] getStdoutBytes() {
		return this.stdoutBuffer.toByteArray();
	}

	public byte[] getStderrBytes() {
		return this.stderrBuffer.toByteArray();
	}

	private ServerSocket openServerSocket(int port) throws IOException {
		InetAddress address = InetAddress.getByName(this.getLocalHost());
		ServerSocket socket = null;

		try {
			socket = new ServerSocket(port, 10, address);
		} catch (IOException e) {
			socket = new ServerSocket(port);
		}

		socket.setSoTimeout(100);
		return socket;
	}

	private ServerSocket openRandomServerSocket() throws CertificateException {
		int port;
		if (this.stderrPort > 0) {
			try {
				return this.openServerSocket(this.stderrPort);
			} catch (IOException e) {
				;
			}
		} else {
			for (port = 512; port < 1000; ++port) {
				this.stderrPort = port;

				try {
					return this.openServerSocket(port);
				} catch (IOException e) {
					;
				}
			}
		}

		throw new CertificateException(5001, "Address is in use in this moment.");
	}

	@Override
	void cleanup(boolean keepOpen, boolean force) throws CertificateException {
		try {
			super.cleanup(keepOpen, force);
		} finally {
			if (!keepOpen && this.stderrConnection != null) {
				try {
					this.stderrConnection.cleanup(false, force);
					this.stderrConnection = null;
				} catch (CertificateException e) {
					;
				}
			}

		}

	}

	@Override
	void reset() {
		super.reset();
		this.command = "";
		if (this.stderrConnection != null) {
			try {
				this.stderrConnection.cleanup(false, false);
				this.stderrConnection = null;
			} catch (CertificateException e) {
				;
			}
		}

		this.stderrPort = 0;
		this.acceptThread = null;
	}

	public String getCommand() {
		return this.command;
	}

	public void execute(String command) throws CertificateException {
		this.executeCommand(command, false);
	}

	void executeCommand(String command, boolean wait) throws CertificateException {
		synchronized (this.syncObject) {
			if (command != null && command.length() != 0) {
				if (this.isBusy()) {
					throw new CertificateException(5002, "Busy performing other action.");
				} else {
					this.beginOperation();
					this.resetBuffers();
					this.command = command;
					this.stderrBuffer.clear();
					this.stdoutBuffer.clear();
					this.statusReceived = false;
					this.statusText = "";
					int savedPort = this.stderrPort;

					try {
						try {
							this.setConnected(true);
							if (this.stderrEnabled) {
								this.acceptThread = new ShellClient.AcceptThread(this.openRandomServerSocket(), this.daemonThreads);
								this.acceptThread.start();
							}

							this.setAcceptData(true);
							this.sendString(this.stderrPort + "\u0000" + this.user + "\u0000" + this.password + "\u0000" + command + "\u0000");
							if (wait) {
								this.waitForCompletion();
								this.command = "";
							}
						} catch (CertificateException e) {
							this.setError(e);
						}
					} finally {
						this.stderrPort = savedPort;
						synchronized (this.syncObject) {
							if (this.lastError != null) {
								if (this.lastError.getCode() == 201) {
									this.reset();
								}

								this.throwPendingError();
							}

						}
					}
				}
			} else {
				this.reset();
			}
		}
	}

	String getUser() {
		return this.user;
	}

	void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	String getPassword() {
		return this.password;
	}

	void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public void sendBytes(byte[] data) throws CertificateException {
		this.sendData(data);
	}

	public String getStatusText() {
		return this.statusText;
	}

	public byte[] getTerminator() {
		return this.terminator;
	}

	public void setTerminator(byte[] terminator) {
		this.copyTerminator(terminator, 0, terminator == null ? 0 : terminator.length);
	}

	public void copyTerminator(byte[] source, int offset, int length) {
		synchronized (this.syncObject) {
			if (source == null) {
				this.terminator = ComponentBase.EMPTY_BYTES;
			} else {
				this.terminator = new byte[length];
				System.arraycopy(source, offset, this.terminator, 0, length);
			}

			if (this.stderrConnection != null) {
				this.stderrConnection.setEol(this.terminator);
			}

		}
	}

	@Override
	public void processData(byte[] data, boolean endOfLine) {
		if (!this.statusReceived) {
			this.statusReceived = true;
			int length = data.length;
			if (length > 0) {
				// the first byte of the reply is a status flag; when it is non-zero the rest is a status message
				byte[] rest = new byte[length - 1];
				System.arraycopy(data, 1, rest, 0, rest.length);
				if (data[0] != 0) {
					this.statusText = CodecUtils.bytesToString(rest);
				}

				data = rest;
			}
		}

		super.processData(data, endOfLine);
		this.setAcceptData(true);
		if (this.maxStdOut != 0) {
			int count = data.length;
			if (this.maxStdOut != -1) {
				count = Math.min(data.length, this.maxStdOut - this.stdoutBuffer.size());
			}

			this.stdoutBuffer.append(data, 0, count);
			if (endOfLine) {
				byte[] eol = this.getEol();
				count = eol.length;
				if (this.maxStdOut != -1) {
					count = Math.min(eol.length, this.maxStdOut - this.stdoutBuffer.size());
				}

				this.stdoutBuffer.append(eol, 0, count);
			}
		}

		this.onStdoutData(data, endOfLine);
	}

	public void appendStderr(byte[] data, boolean endOfLine) {
		if (this.maxStdErr != 0) {
			int count = data.length;
			if (this.maxStdErr != -1) {
				count = Math.min(data.length, this.maxStdErr - this.stderrBuffer.size());
			}

			this.stderrBuffer.append(data, 0, count);
			if (endOfLine) {
				int eolCount = this.terminator.length;
				if (this.maxStdErr != -1) {
					eolCount = Math.min(this.terminator.length, this.maxStdErr - this.stderrBuffer.size());
				}

				this.stderrBuffer.append(this.terminator, 0, eolCount);
			}

		}
	}

	public void onStdoutData(byte[] data, boolean endOfLine) {
	}

	class AcceptThread extends Thread {
		private ServerSocket serverSocket;

		AcceptThread(ServerSocket serverSocket, boolean daemon) {
			this.serverSocket = serverSocket;
			this.setDaemon(daemon);
		}

		@Override
		public void run() {
			while (ShellClient.this.acceptThread == this) {
				try {
					Socket socket = this.serverSocket.accept();
					synchronized (ShellClient.this.syncObject) {
						if (ShellClient.this.acceptThread == this) {
							ShellClient.this.stderrConnection = ShellClient.this.new DataConnection(socket, ShellClient.this.syncObject);

							try {
								ShellClient.this.stderrConnection.setConnected(true);
							} catch (CertificateException e) {
								;
							}
						}
					}
				} catch (InterruptedIOException e) {
					// accept timed out; keep polling while this thread is current
					continue;
				} catch (IOException e) {
				}
				// only a single stderr connection is accepted
				break;
			}

			try {
				this.serverSocket.close();
			} catch (IOException e) {
				;
			}

		}
	}

	class DataConnection extends SocketServerBase {
		DataConnection(Socket socket, Object syncObject) {
			super(null, socket, syncObject);
			this.setEol(ShellClient.this.terminator);
		}

		@Override
		public void onDataReceived(byte[] data, boolean endOfLine) {
			if (ShellClient.this.stderrConnection == this) {
				ShellClient.this.appendStderr(data, endOfLine);
			}

		}
	}
}
