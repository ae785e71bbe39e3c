package SeldeDex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

/**
 * A UDP socket with a receiving thread. Datagrams are queued as they arrive and handed to
 * onDatagram, under lock, only while listening is on; each hand-over is an event that
 * waitForEvent returns on.
 */
abstract class UdpComponent extends ComponentBase {
	protected final Object lock;
	private DatagramSocket socket = null;
	private Thread receiver = null;
	private final LinkedList queue = new LinkedList();
	private boolean listening = false;
	private boolean eventPending = false;
	private boolean interrupted = false;
	private int localPort = 0;
	private String remoteHost = "";
	private int remotePort = 0;
	private int timeout = 60;

	UdpComponent(Object listener, Object syncObject) throws CertificateException {
		super(syncObject);
		this.lock = syncObject;
	}

	/** Puts the component back to its first state. */
	public abstract void clear();

	@Override
	public String configure(String setting) throws CertificateException {
		return config(new ConfigOption(setting));
	}

	protected String config(ConfigOption option) throws CertificateException {
		return handleConfigProperty(option);
	}

	/** The component timeout in seconds. */
	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setLocalPort(int port) throws CertificateException {
		localPort = port;
	}

	public void setRemoteHost(String host) throws CertificateException {
		remoteHost = host == null ? "" : host;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemotePort(int port) throws CertificateException {
		remotePort = port;
	}

	/** Clears an earlier interrupt before an action starts; called under lock. */
	protected void beginAction() {
		interrupted = false;
		eventPending = false;
	}

	/** Stops the action in progress: its next wait throws. */
	public void interrupt() throws CertificateException {
		synchronized (lock) {
			interrupted = true;
			lock.notifyAll();
		}
	}

	/** Opens (true) or closes (false) the socket and its receiving thread. */
	public void setActive(boolean active) throws CertificateException {
		synchronized (lock) {
			if (active == (socket != null)) return;
			if (!active) {
				socket.close();
				socket = null;
				receiver = null;
				listening = false;
				queue.clear();
				return;
			}
			try {
				socket = new DatagramSocket(new InetSocketAddress(localPort));
				socket.setSoTimeout(50);
			} catch (IOException e) {
				socket = null;
				throw new CertificateException(CertificateException.codeOf(e), "Cannot open UDP socket: " + CertificateException.describe(e));
			}
			final DatagramSocket own = socket;
			receiver = new Thread() {
				@Override
				public void run() {
					receiveLoop(own);
				}
			};
			receiver.setDaemon(true);
			receiver.start();
		}
	}

	private void receiveLoop(DatagramSocket own) {
		byte[] buffer = new byte[65536];
		while (true) {
			synchronized (lock) {
				if (socket != own) return;
			}
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				own.receive(packet);
				byte[] data = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
				synchronized (lock) {
					queue.add(new Object[] { data, packet.getAddress().getHostAddress(), Integer.valueOf(packet.getPort()) });
				}
			} catch (SocketTimeoutException e) {
				// poll again
			} catch (IOException e) {
				synchronized (lock) {
					if (socket != own) return;
				}
				onError(CertificateException.codeOf(e), CertificateException.describe(e));
			}
			doEvents();
		}
	}

	/** Hands queued datagrams to onDatagram while listening is on. */
	protected void doEvents() {
		synchronized (lock) {
			while (listening && !queue.isEmpty()) {
				Object[] item = (Object[]) queue.removeFirst();
				onDatagram((byte[]) item[0], (String) item[1], ((Integer) item[2]).intValue());
				eventPending = true;
				lock.notifyAll();
			}
		}
	}

	public void setListening(boolean listening) {
		synchronized (lock) {
			this.listening = listening;
		}
		if (listening) doEvents();
	}

	/** Waits up to millis for a delivered datagram or a signal on lock. */
	protected void waitForEvent(int millis) throws CertificateException {
		synchronized (lock) {
			try {
				if (!eventPending && !interrupted) lock.wait(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				interrupted = true;
			}
			eventPending = false;
			if (interrupted) throw new CertificateException(201, "Interrupted.");
		}
	}

	public void send(byte[] data, int offset, int length) throws CertificateException {
		DatagramSocket own;
		synchronized (lock) {
			own = socket;
		}
		if (own == null) throw new CertificateException(0, "The component is not active.");
		try {
			own.send(new DatagramPacket(data, offset, length, InetAddress.getByName(remoteHost), remotePort));
		} catch (IOException e) {
			throw new CertificateException(CertificateException.codeOf(e), "Cannot send datagram: " + CertificateException.describe(e));
		}
	}

	/** Called with each datagram while listening. */
	public void onDatagram(byte[] data, String from, int fromPort) {
	}

	public void onError(int errorCode, String description) {
	}
}
