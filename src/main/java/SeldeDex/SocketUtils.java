/*
 * Static helpers for the local host name, the address and port a server socket is bound to, and
 * waking threads that wait on a lock; a null socket or failed name lookup gives empty text or 0.
 */
package SeldeDex;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Socket and thread-signalling helpers. */
class SocketUtils {
	static String defaultHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "";
		}
	}

	static String getLocalHost(ServerSocket socket) {
		InetAddress address = socket == null ? null : socket.getInetAddress();
		return address == null ? "" : address.getHostAddress();
	}

	static int getLocalPort(ServerSocket socket) {
		return socket == null ? 0 : socket.getLocalPort();
	}

	/** Wakes every thread waiting on lock. */
	static void signal(Object lock) {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	static void signalStateChange(Object lock) {
		signal(lock);
	}
}
