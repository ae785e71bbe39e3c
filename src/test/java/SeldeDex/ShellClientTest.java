/*
 * Runs an rexec-style command through EventForwarder against a loopback peer thread. The peer
 * reads the four NUL-terminated fields the client sends, then writes a zero byte followed by two
 * lines of output. The test checks the fields, the stdout bytes the client keeps, and the same
 * bytes rebuilt from the listener's callbacks.
 */
package SeldeDex;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** A rexec command against a loopback peer, with stdout passed on to the listener. */
public class ShellClientTest {
	/**
	 * Reads bytes until a NUL or end of stream (-1 also fails the > 0 test) and drops the
	 * terminator, so the bytes "uptime\0" give "uptime".
	 */
	private static String readField(InputStream in) throws Exception {
		StringBuilder field = new StringBuilder();
		for (int c; (c = in.read()) > 0;) field.append((char) c);
		return field.toString();
	}

	@Test(timeout = 20000)
	public void commandOutputReachesListener() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
			server.setSoTimeout(10000);
			// Written by the peer thread and read only after the join.
			final String[] fields = new String[4];
			Thread peer = new Thread(() -> {
				try (Socket s = server.accept()) {
					// The fields come in the order first field, user, password, command; with
					// stderr disabled the first field is "0", as the assertion below shows.
					for (int i = 0; i < 4; i++) fields[i] = readField(s.getInputStream());
					// The leading zero byte comes before the output and must not appear in the
					// stdout bytes checked below.
					s.getOutputStream().write("\0hello\nworld\n".getBytes("ISO-8859-1"));
				} catch (Exception e) {
					// On failure the first field carries the error, so the joined comparison shows
					// it.
					fields[0] = "failed: " + e;
				}
			});
			peer.start();

			final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
			ShellEventListener listener = new ShellEventListener() {
				public void fireConnected(int statusCode, String description) {}
				public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {}
				public void fireDisconnected(int statusCode, String description) {}
				public void fireError(int errorCode, String description) {}
				public void fireStderr(byte[] data, boolean endOfLine) {}
				// Rebuilds the text by adding a newline after each chunk flagged as end of line,
				// so "hello\nworld\n" comes back only if the client reports each line with
				// endOfLine set.
				public void fireStdout(byte[] data, boolean endOfLine) {
					stdout.write(data, 0, data.length);
					if (endOfLine) stdout.write('\n');
				}
			};
			EventForwarder shell = new EventForwarder(listener, new Object());
			// Checks the default port before the test points the client at the peer's port.
			assertEquals(514, shell.getRemotePort());
			shell.setRemoteHost(loopback.getHostAddress());
			shell.setRemotePort(server.getLocalPort());
			shell.setStderrEnabled(false);
			shell.setUser("sailor");
			shell.setPassword("secret");
			shell.executeCommand("uptime", true);
			peer.join(10000);

			assertEquals("0|sailor|secret|uptime", String.join("|", fields));
			assertEquals("hello\nworld\n", new String(shell.getStdoutBytes(), "ISO-8859-1"));
			assertEquals("hello\nworld\n", stdout.toString("ISO-8859-1"));
			// A successful run leaves the status text empty.
			assertEquals("", shell.getStatusText());
		}
	}
}
