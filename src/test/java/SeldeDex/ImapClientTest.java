/*
 * Runs an ImapClient through login, mailbox select, envelope fetch, body fetch and logout against
 * a scripted peer thread on a loopback socket. The peer does not parse commands: it records each
 * line it reads and sends the next scripted reply in order. After the session, the test compares
 * the recorded lines with the expected commands and checks the values the client parsed from the
 * replies.
 */
package SeldeDex;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Login, select, fetch and a literal body against a scripted loopback IMAP peer. */
public class ImapClientTest {
	/**
	 * Each row pairs the exact command line the client must send with the raw reply sent back, so
	 * the client's tags must count 1 to 5 in this order.
	 */
	private static final String[][] SCRIPT = {
		{ "1 LOGIN \"sailor\" \"secret\"", "1 OK LOGIN completed" },
		{ "2 SELECT \"Inbox\"", "* 3 EXISTS\r\n* 1 RECENT\r\n* OK [UIDVALIDITY 42] UIDs valid\r\n2 OK [READ-WRITE] SELECT completed" },
		{ "3 FETCH 1 (FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)",
			"* 1 FETCH (FLAGS (\\Seen) RFC822.SIZE 120 ENVELOPE (\"Mon, 1 Jan 2024 10:00:00 +0000\" \"Storm warning\" "
			+ "((\"Harbour Master\" NIL \"hm\" \"port.example\")) NIL NIL ((NIL NIL \"crew\" \"ship.example\")) NIL NIL NIL \"<w1@port.example>\") "
			+ "BODYSTRUCTURE (\"TEXT\" \"PLAIN\" (\"CHARSET\" \"UTF-8\") NIL NIL \"7BIT\" 120 4))\r\n3 OK FETCH completed" },
		{ "4 FETCH 1 RFC822.TEXT", "* 1 FETCH (RFC822.TEXT {10}\r\nHello\r\nsea)\r\n4 OK FETCH completed" },
		{ "5 LOGOUT", "* BYE\r\n5 OK LOGOUT completed" },
	};

	@Test(timeout = 20000)
	public void sessionAgainstLoopbackPeer() throws Exception {
		final List<String> received = new ArrayList<String>();
		// Port 0 picks a free port, with a backlog of one on loopback only.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Without this timeout, accept would block forever if the client never connects.
			server.setSoTimeout(10000);
			Thread peer = new Thread(() -> {
				try (Socket s = server.accept()) {
					s.setSoTimeout(10000);
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					OutputStream out = s.getOutputStream();
					// The greeting goes out before any command is read, because the client waits
					// for it first.
					out.write("* OK IMAP ready\r\n".getBytes("ISO-8859-1"));
					for (int i = 0; i < SCRIPT.length; i++) {
						// readLine drops the CRLF, so the recorded lines compare directly with the
						// first column of SCRIPT.
						String line = in.readLine();
						received.add(line);
						// Multi-line replies already contain CRLF between their lines, so only the
						// last line needs a terminator added here.
						out.write((SCRIPT[i][1] + "\r\n").getBytes("ISO-8859-1"));
					}
				} catch (Exception e) {
					// A failure is recorded in the list, so it shows up in the comparison at the
					// end rather than being lost in the peer thread.
					received.add("failed: " + e);
				}
			});
			peer.start();

			ImapClient imap = new ImapClient(null, new Object());
			imap.setHost(InetAddress.getLoopbackAddress().getHostAddress());
			imap.setPort(server.getLocalPort());
			imap.setUsername("sailor");
			imap.setPassword("secret");
			// No connect or login call comes first, yet the peer expects LOGIN as the first
			// command, so selectMailbox opens and authenticates the session itself.
			imap.selectMailbox();
			// The 3 comes from the untagged EXISTS line and the "42" from the UIDVALIDITY response
			// code.
			assertEquals(3, imap.getMessageCount());
			assertEquals("42", imap.getUidValidity());

			imap.setMessageSet("1");
			imap.fetchMessages();
			assertEquals("Storm warning", imap.getSubject());
			// The sender is built from the personal name plus the mailbox and host parts of the
			// first ENVELOPE from-address.
			assertEquals("Harbour Master <hm@port.example>", imap.getFrom());
			assertEquals("<w1@port.example>", imap.getMessageId());
			// Type and subtype are joined from the first two BODYSTRUCTURE fields.
			assertEquals("TEXT/PLAIN", imap.getMimeType());
			assertEquals(1, imap.getMessageInfoCount());

			imap.fetchText();
			assertEquals("Hello\r\nsea\r\n", imap.getBodyText());
			imap.logout();
			// The join is bounded so a stuck peer cannot outlast the test timeout.
			peer.join(10000);

			for (int i = 0; i < SCRIPT.length; i++) assertEquals(SCRIPT[i][0], received.get(i));
			assertEquals(false, imap.isConnected());
		}
	}
}
