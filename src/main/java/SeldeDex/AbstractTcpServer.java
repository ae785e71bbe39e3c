/*
 * Runs a TCP listener. setListening(true) creates and configures a ServerSocket and binds it to
 * the configured host and port, or to a port taken from a port range. It then starts a thread that
 * runs acceptLoop and waits until that thread marks the server as listening. acceptLoop passes
 * each accepted socket to the subclass through acceptSocket when hasFreeSlot allows it, and closes
 * the socket otherwise. State is shared under the properties monitor: shutdown clears listening,
 * closes the socket, and waits for the listener thread to clear itself.
 */
package SeldeDex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** The base class for socket servers */
abstract class AbstractTcpServer extends SocketServerBase { 

	AbstractTcpServer(Object lock, Object socketContainer) {
		super(lock, socketContainer);
	}

	AbstractTcpServer(Object socketContainer) {
		this(null, socketContainer);
	}
	
	/** The thread that runs Listen() */
	public Thread listenerThread = null;
	
	@Override
	protected String applyProperty(PropertySet property) {
		// BindExclusively and ShareLocalPort read and write the same exclusiveBind flag, with
		// ShareLocalPort inverted. A read returns the value as text, while a write falls through
		// and returns an empty string.
		if (property.isNamed("BindExclusively")) {
			if (property.isRead()) return isExclusiveBind() + "";
			setExclusiveBind(property.getBooleanValue());
		} else if (property.isNamed("ShareLocalPort")) {
			if (property.isRead()) return isExclusiveBind() ? "false" : "true";
			setExclusiveBind(!property.getBooleanValue());
		} else {
			return super.applyProperty(property);
		}
		return "";
	}
	
	/** TCP port to bind to. */
	@Override
	public void setLocalPort(int port) throws CertificateException {
		synchronized (properties) {
			// Changing the port while bound would leave the configured value out of step with the
			// open socket.
			if (listening) throw new CertificateException(106, "Cannot change LocalPort when Listening is true.");
			super.setLocalPort(port);
		}
	}
	
	@Override
	public void setLocalHost(String host) throws CertificateException {
		synchronized (properties) {
			if (listening) throw new CertificateException(107, "Cannot change LocalHost when Listening is true.");
			localHost = host;
			LicenseChecker.fillSeedA(CodecUtils.toBytes(host));	
		}
	}
	
	@Override
	public int getLocalPort() {
		synchronized (properties) {
			// While listening, this reports the port actually bound, which can differ from the
			// configured one when a port range or port 0 was used.
			return listening ? SocketUtils.getLocalPort(serverSocket) : super.getLocalPort();
		}
	}
	
	@Override
	public String getLocalHost() {
		synchronized (properties) {
			// The fallback order is the bound address, then the configured host, then the
			// machine's default name when useDefaultHost is set, and otherwise an empty string.
			if (listening) return SocketUtils.getLocalHost(serverSocket);
			else if (localHost != null && localHost.length() > 0) return localHost;
			else if (this.useDefaultHost) return getDefaultHost();
			return "";
		}
	}
	
	protected String getDefaultHost() {
		return SocketUtils.defaultHostName();
	}
	
	/**
Sets the number of queued connections allowed. */
	public void setBacklog(int backlog) throws CertificateException {
		// Zero or negative values become 0, which makes setListening call bind without a backlog
		// argument.
		this.backlog = (backlog <= 0) ? 0 : backlog;
	}
	
	public int getBacklog() {
		return backlog;
	}
	
	/**
Sets whether the port is bound exclusively. */
	public void setExclusiveBind(boolean bindExclusive) throws CertificateException {
		this.exclusiveBind = bindExclusive;
	}

	public boolean isExclusiveBind() {
		return exclusiveBind;
	}
	
	public String getPortRange() {
		return portRange;
	}
	
	/**
Contains a comma separated list of port ranges. */
	public void setPortRange(String portRange) {
		// Resetting cachedPort makes the next setListening search the new range from its first
		// port.
		cachedPort = -1;
		this.portRange = (portRange == null) ? "" : portRange;
	}
	
	public boolean isListening() {
		return listening;
	}

	/**
Starts listening when true, stops when false. */
	public void setListening(boolean listening) throws CertificateException {
		if (listening) {
			// Calling with true while already listening restarts the listener.
			if (this.listening) stopListening();
			this.checkActivation();
			// In certificate modes 0 and 1, a missing certificate fails before any socket is
			// created.
			if (this.getCertificateMode() == 1 || this.getCertificateMode() == 0) {
				if (this.getCertificate() == null) {
					throw new CertificateException(282, "A valid certificate is required before the server can be activated.");
				}
			}
			int port = this.getLocalPort();
			String host = this.getLocalHost();
			Exception ex = null;
			try {
				serverSocket = new ServerSocket();
			} catch (Exception e) {
				ex = e;
				serverSocket = null;
			}
			
			try {
				// This second attempt runs only when the first creation failed, the host is blank
				// and shareLocalPort is set.
				if (serverSocket == null && (host == null || host.length() == 0) && shareLocalPort) serverSocket = new ServerSocket();
			} catch (Exception e) {
				ex = e;
				serverSocket = null;
			}
			
			if (serverSocket == null) {
				String message = (ex != null) ? "Could not create server socket: " + CertificateException.describe(ex) : "Could not create server socket.";
				throw new CertificateException(0, message);
			}
			
			try {
				// SO_REUSEADDR is set to the inverse of exclusiveBind.
				serverSocket.setReuseAddress(!exclusiveBind);
				serverSocket.setSoTimeout(0); // blocks indefinitely
			} catch (Exception exception) {
				serverSocket = null;
				throw new CertificateException(0, "Could not configure server socket: " + CertificateException.describe(exception));
			}
			
			// A non-empty range overrides the configured port, and a port remembered from an
			// earlier bind is tried first.
			if (portRange != null && portRange.length() > 0) {
				if (cachedPort == -1) {
					cachedPort = findFreePort(portRange, cachedPort);
				}
				port = cachedPort;
			}
			
			// With no range, a failed bind throws at once. With a range, the loop reports the
			// error, moves on to the next free candidate and retries, and throws only when
			// findFreePort returns -1.
			for (;;) {
				try {
					InetSocketAddress endPoint = (host == null || host.length() == 0) ? new InetSocketAddress(port) : new InetSocketAddress(host, port);
					if (backlog > 0) {
						serverSocket.bind(endPoint, backlog);
					} else {
						serverSocket.bind(endPoint);
					}
					cachedPort = port;
					break;
				} catch (Exception bindException) {
					int code = CertificateException.codeOf(bindException);
					String message = "Could not bind server socket: " + CertificateException.describe(bindException);
					if (portRange == null || portRange.length() == 0) {
						serverSocket = null;
						throw new CertificateException(code, message);
					} else if ( (port = this.cachedPort = findFreePort(portRange, cachedPort)) != -1) {
						reportError(code, message);
					} else {
						serverSocket = null;
						throw new CertificateException(code, message);
					}
				}
			}
			
			// The listener thread clears listenerThread itself when acceptLoop ends, which is the
			// signal shutdown waits for.
			listenerThread = new Thread() {
				@Override
				public void run() {
					acceptLoop();
				}
			};
			listenerThread.setDaemon(daemon);
			listenerThread.start();
			
			// acceptLoop sets listening to true, so this wait ends once the thread is running. If
			// the wait fails, the socket is torn down before the exception is rethrown.
			try {
				while (!this.listening) this.waitForStateChange();
			} catch (CertificateException exc) {
				stopListening();
				throw exc;
			}
			
		} else if (this.listening) {
			stopListening();
		}
	};
	
	/**
	 * Returns the first port greater than lastPort within the listed ranges, or -1 when there is
	 * none; unparsable entries are skipped. For "0-8888,8890-9999", lastPort -1 gives 0, lastPort
	 * 100 gives 101, and lastPort 8888 gives 8890.
	 */
	private static int findFreePort(String portRangeCodes, int lastPort) {
		String[] codes = CodecUtils.split(portRangeCodes, ",", true);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].length() == 0) continue;
			String[] range = CodecUtils.split(codes[i], "-", true);
			try {
				int lowPort = 0;
				if (range.length > 0) {
					lowPort = Integer.parseInt(range[0]);
					if (lowPort > lastPort) return lowPort;
				}
				if (range.length > 1) {
					if (lastPort < Integer.parseInt(range[1])) return lastPort + 1; 	
				} 
			} catch (Exception e) {}
		}
		return -1;
	}
		
	protected void stopListening() {
		this.shutdown(true);
	}
	
	protected void shutdown(boolean wait) {
		synchronized (properties) {
			// If the server is already stopped and no thread remains, this returns without
			// signalling or waiting.
			if (!listening && listenerThread == null) return;
			listening = false;
			if (serverSocket != null) { 
				try {
					serverSocket.close(); // actively closing socket causes it to stop waiting on an accept()
				} catch (IOException e) {}
			}
			// Wakes setListening's wait and any other threads waiting on properties.
			SocketUtils.signalStateChange(properties);
			if (wait) {
				// The loop ends only after acceptLoop finishes and sets listenerThread to null.
				while (listenerThread != null) 
					waitForStateChange();
			}
		}
	}
	
	protected void acceptLoop() {
		
		Socket socket;
		listening = true;
		while (listening) {
			synchronized (properties) {
				// This check is repeated under the lock so that a shutdown between iterations
				// stops the loop before the next accept.
				if (listening == false) break;
			}
			try {
				socket = serverSocket.accept();
				
				synchronized (properties) {
					if (!hasFreeSlot()) { // We're busy - exclude this one
						reportError(0, "Out of connection slots.");
						try { 
							socket.close(); 
						}
						catch (Exception e){}
						continue;
					}
					try {
						// A true result means the subclass has taken the socket. A false result
						// falls through to the close below.
						if (acceptSocket(socket)) continue;
					} catch (Exception e) {
						try { 
							socket.close(); 
						} catch (Exception e2) {}
						reportError(0, "Listening error: " + CertificateException.describe(e));
						this.handleException(e);
						continue;
					}
					try {
						socket.close(); 
					} catch (Exception e){}
				}
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				// This includes the failure that accept raises when shutdown closes the socket;
				// the loop then sees listening as false and exits.
				continue;
			} catch (Exception e) {
				reportError(0, CertificateException.describe(e));
				continue;
			}
		}
		synchronized (properties) {
			// Clearing the socket and signalling here lets a waiting shutdown see the state
			// change.
			serverSocket = null;
			SocketUtils.signalStateChange(properties);
		}
		listenerThread = null;
	}
	
	protected abstract boolean acceptSocket(Socket socket);
	
	protected abstract boolean hasFreeSlot();
	
	/**
	 * The default of true means address reuse is off unless it is changed.
	 */
	protected boolean exclusiveBind = true;
	protected int backlog = 0;
	protected boolean listening = false;
	
	protected boolean useDefaultHost = false; // Whether we should default to machine name when localHost is blank
	protected boolean shareLocalPort = false; // Allows a second socket creation attempt when localHost is blank
	private ServerSocket serverSocket = null;
	private String portRange = ""; // e.g. "0-8888,8890-9999" allows two sets of port ranges.
	/**
	 * -1 means no port has been chosen from the range yet.
	 */
	private int cachedPort = -1;
}
