/*
 * Runs TftpClient get and put against a loopback peer that takes the request on one UDP socket and
 * then carries out the whole transfer from a second socket. The client must therefore send its
 * acks or data to the address that answered, not to the port it first contacted. Each test checks
 * the exact request bytes or the transferred content, with short final blocks ending the transfer.
 */
package SeldeDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;

/** TFTP get and put against a loopback peer that answers from its own transfer port. */
public class TftpClientTest {
	/**
	 * Every socket binds to loopback on an OS-chosen port.
	 */
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	private static byte[] payload(int size) {
		byte[] data = new byte[size];
		// The i * 7 pattern, cut to a byte, makes blocks differ, so a dropped or repeated block
		// changes the result.
		for (int i = 0; i < size; i++) data[i] = (byte) (i * 7);
		return data;
	}

	private static DatagramPacket receive(DatagramSocket socket) throws Exception {
		// 1024 bytes is more than the largest packet here: a 4-byte header plus 512 data bytes.
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		socket.receive(packet);
		return packet;
	}

	private static byte[] bytes(DatagramPacket p) {
		// Keeps only the bytes received, not the whole 1024-byte buffer.
		return Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength());
	}

	private TftpClient client(int port) throws Exception {
		TftpClient tftp = new TftpClient(null, new Object());
		tftp.setRemoteHost(LOOPBACK.getHostAddress());
		tftp.setPort(port);
		tftp.setRemoteFile("file.bin");
		// Two seconds, well under the peer's 10-second socket timeouts.
		tftp.setTimeoutSeconds(2);
		return tftp;
	}

	@Test(timeout = 20000)
	public void getReadsBlocksUntilShortOne() throws Exception {
		// 515 bytes make block 1 with 512 bytes and block 2 with 3 bytes; the short block ends the
		// transfer.
		final byte[] content = payload(515);
		try (DatagramSocket server = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
				final DatagramSocket transfer = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0))) {
			server.setSoTimeout(10000);
			transfer.setSoTimeout(10000);
			final DatagramSocket listen = server;
			final String[] request = new String[1];
			Thread peer = new Thread(() -> {
				try {
					DatagramPacket rrq = receive(listen);
					request[0] = new String(bytes(rrq), "ISO-8859-1");
					// The <= keeps the loop going at off == length, so a length that is a multiple
					// of 512 would end with an empty block.
					for (int block = 1, off = 0; off <= content.length; block++, off += 512) {
						int len = Math.min(512, content.length - off);
						byte[] data = new byte[4 + len];
						// Opcode 3 (DATA) in byte 1, and the block number's low byte in byte 3,
						// which is enough for the two blocks sent here.
						data[1] = 3;
						data[3] = (byte) block;
						System.arraycopy(content, off, data, 4, len);
						// Sent from the transfer socket, so the client learns the new port from
						// this packet.
						transfer.send(new DatagramPacket(data, data.length, rrq.getSocketAddress()));
						byte[] ack = bytes(receive(transfer));
						// The ack must carry opcode 4 and echo this block number before the next
						// block is sent.
						if (ack[1] != 4 || ack[3] != block) throw new IllegalStateException("bad ack");
						if (len < 512) break;
					}
				} catch (Exception e) {
					request[0] = "failed: " + e;
				}
			});
			peer.start();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TftpClient tftp = client(server.getLocalPort());
			tftp.setOutputStream(out);
			tftp.get();
			peer.join(10000);

			// The read request is opcode 0,1, then the file name, NUL, the mode "octet" and NUL.
			assertEquals("\0\1file.bin\0octet\0", request[0]);
			assertArrayEquals(content, out.toByteArray());
			// After the short block the client must be idle again.
			assertEquals(true, tftp.isIdle());
		}
	}

	@Test(timeout = 20000)
	public void putSendsBlocksAfterAckZero() throws Exception {
		// 600 bytes go out as a 512-byte block and an 88-byte block.
		byte[] content = payload(600);
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		try (DatagramSocket server = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
				DatagramSocket transfer = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0))) {
			server.setSoTimeout(10000);
			transfer.setSoTimeout(10000);
			Thread peer = new Thread(() -> {
				try {
					DatagramPacket wrq = receive(server);
					// ACK of block 0 from the transfer socket answers the write request and tells
					// the client where to send data.
					transfer.send(new DatagramPacket(new byte[] { 0, 4, 0, 0 }, 4, wrq.getSocketAddress()));
					while (true) {
						byte[] data = bytes(receive(transfer));
						received.write(data, 4, data.length - 4);
						// Each ack echoes the two block-number bytes of the data packet just
						// received.
						transfer.send(new DatagramPacket(new byte[] { 0, 4, data[2], data[3] }, 4, wrq.getSocketAddress()));
						// A payload under 512 bytes is the last block.
						if (data.length - 4 < 512) break;
					}
				} catch (Exception e) {
					// Clearing the buffer on failure makes the array comparison fail.
					received.reset();
				}
			});
			peer.start();

			TftpClient tftp = client(server.getLocalPort());
			tftp.setInputStream(new ByteArrayInputStream(content));
			tftp.put();
			peer.join(10000);

			assertArrayEquals(content, received.toByteArray());
		}
	}
}
