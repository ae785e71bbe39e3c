/*
 * Runs Ipport against a ServerSocket on the loopback address and records its events as strings in
 * a blocking queue. newIpport wires a listener that turns readyToSend, dataIn, disconnected and
 * error events into queue entries, and points the component at the given port. next takes the
 * following entry, or reports timeout after five seconds. One test connects, sends and receives
 * lines, then lets the peer close; the other connects to a port where nothing listens.
 */
package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Ipport against a loopback ServerSocket: events, line splitting and sending. */
public class IpportTest
{
  private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

  /**
   * Events are queued so the test thread can wait for each one in arrival order.
   */
  private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

  private Ipport newIpport(int port)
  {
    Ipport ip = new Ipport();
    ip.addIpportEventListener(new DefaultIpportEventListener()
    {
      @Override public void readyToSend(IpportReadyToSendEvent e) { events.add("ready"); }
      @Override public void dataIn(IpportDataInEvent e) { events.add("data:" + new String(e.text, StandardCharsets.UTF_8)); }
      @Override public void disconnected(IpportDisconnectedEvent e) { events.add("disconnected:" + e.statusCode); }
      @Override public void error(IpportErrorEvent e) { events.add("error"); }
    });
    ip.setSSLStartMode(3);
    ip.setTimeout(5);
    ip.setRemoteHost(HOST);
    ip.setRemotePort(port);
    return ip;
  }

  private String next() throws InterruptedException
  {
    // A missing event becomes "timeout", so the following assertEquals fails with a readable value
    // rather than null.
    String e = events.poll(5, TimeUnit.SECONDS);
    return e == null ? "timeout" : e;
  }

  @Test
  public void linesBothWaysAndPeerClose() throws Exception
  {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      Ipport ip = newIpport(server.getLocalPort());
      // With EOL "\n" and MaxLineLength=4, incoming data is split at each newline, and a longer
      // run is cut into pieces of at most four bytes. For example, "efghij" arrives as "efgh" and
      // then "ij". config returns "" here.
      ip.setEOL("\n");
      assertEquals("", ip.config("MaxLineLength=4"));
      ip.setConnected(true);
      assertTrue(ip.isConnected());

      try (Socket peer = server.accept())
      {
        assertEquals("ready", next());

        ip.sendLine("{\"a\":1}");
        BufferedReader reader = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        assertEquals("{\"a\":1}", reader.readLine());

        OutputStream out = peer.getOutputStream();
        out.write("ab\ncd".getBytes(StandardCharsets.UTF_8));
        out.flush();
        // The pause lets "cd" arrive without its newline first, so the partial line must be held
        // until the next write completes it.
        Thread.sleep(100);
        out.write("\nefghij\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
        assertEquals("data:ab", next());
        assertEquals("data:cd", next());
        assertEquals("data:efgh", next());
        assertEquals("data:ij", next());
      }
      // Closing the peer socket at the end of the try block yields disconnected with status code
      // 0.
      assertEquals("disconnected:0", next());
      assertFalse(ip.isConnected());
    }
  }

  @Test
  public void errorWhenNothingListens() throws Exception
  {
    int port;
    // The server is closed at once, so the port is known but nothing listens. Connecting must then
    // raise error and leave Ipport unconnected.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      port = server.getLocalPort();
    }
    Ipport ip = newIpport(port);
    ip.setConnected(true);
    assertEquals("error", next());
    assertFalse(ip.isConnected());
  }
}
