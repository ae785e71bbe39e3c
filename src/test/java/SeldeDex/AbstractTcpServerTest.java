/*
 * Builds an anonymous AbstractTcpServer whose acceptSocket rejects every socket and whose
 * hasFreeSlot always returns true. It then checks that setListening(true) throws
 * CertificateException with code 800, and that the server is left not listening with
 * listenerThread still null.
 */
package SeldeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.Socket;

import org.junit.Test;

/** Listening is behind the licence check, which refuses: no socket is bound. */
public class AbstractTcpServerTest {
	@Test
	public void listeningIsRefusedWithoutLicence() {
		AbstractTcpServer server = new AbstractTcpServer(new Object()) {
			protected boolean acceptSocket(Socket socket) {
				return false;
			}

			protected boolean hasFreeSlot() {
				return true;
			}
		};
		try {
			server.setListening(true);
			fail("listening started without a licence");
		} catch (CertificateException e) {
			assertEquals(800, e.getCode());
		}
		assertFalse(server.isListening());
		assertEquals(null, server.listenerThread);
	}
}
