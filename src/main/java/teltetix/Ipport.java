package teltetix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A TCP client on java.net.Socket. setConnected(true) connects on the component's own reader
 * thread and waits for the outcome; that thread fires every event: connectionStatus, connected and
 * readyToSend once connected, dataIn for what arrives, disconnected when either side closes, and
 * error when the connection cannot be made. Connections are plain (SSLStartMode 3), so the SSL
 * events never fire.
 */
public class Ipport
{
  private final List<IpportEventListener> listeners = new CopyOnWriteArrayList<IpportEventListener>();

  private String remoteHost;
  private int remotePort;
  private int timeout = 60;
  private boolean linger = true;
  private int sslStartMode;
  private String runtimeLicense;

  private volatile byte[] eol = new byte[0];
  private volatile int maxLineLength = 2048;

  private volatile Socket socket;
  private OutputStream out;

  public Ipport() { }

  public void addIpportEventListener(IpportEventListener l) { listeners.add(l); }

  public void setRemoteHost(String remoteHost) { this.remoteHost = remoteHost; }

  public void setRemotePort(int remotePort) { this.remotePort = remotePort; }

  /** Seconds allowed for the connection to be made; 0 waits without limit. */
  public void setTimeout(int timeout) { this.timeout = timeout; }

  /** With linger, closing waits up to the timeout for unsent data to go out. */
  public void setLinger(boolean linger) { this.linger = linger; }

  /** Kept for the caller; every connection is plain (mode 3). */
  public void setSSLStartMode(int sslStartMode) { this.sslStartMode = sslStartMode; }

  public void setRuntimeLicense(String runtimeLicense) { this.runtimeLicense = runtimeLicense; }

  /** A non-empty EOL makes dataIn deliver one line at a time, without the EOL. */
  public void setEOL(String eol) { this.eol = eol == null ? new byte[0] : eol.getBytes(StandardCharsets.UTF_8); }

  /** Takes "MaxLineLength=N", the longest line dataIn delivers; returns "". */
  public String config(String setting)
  {
    int eq = setting.indexOf('=');
    if (eq < 0 || !setting.substring(0, eq).trim().equalsIgnoreCase("MaxLineLength"))
      throw new IllegalArgumentException("Unknown config setting: " + setting);
    maxLineLength = Integer.parseInt(setting.substring(eq + 1).trim());
    return "";
  }

  public boolean isConnected() { return socket != null; }

  public void setConnected(boolean connected)
  {
    if (!connected)
    {
      disconnect();
      return;
    }
    if (socket != null)
      return;
    final CountDownLatch done = new CountDownLatch(1);
    new Thread(new Runnable()
    {
      @Override
      public void run() { connectAndRead(done); }
    }, "Ipport " + remoteHost + ":" + remotePort).start();
    try
    {
      done.await();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  public synchronized void send(byte[] data) throws IOException
  {
    if (socket == null)
      throw new IOException("Not connected");
    out.write(data);
    out.flush();
  }

  /** Sends the text and the EOL (CRLF when no EOL is set). */
  public void sendLine(String text) throws IOException
  {
    byte[] end = eol.length == 0 ? new byte[] { '\r', '\n' } : eol;
    byte[] line = text.getBytes(StandardCharsets.UTF_8);
    byte[] data = Arrays.copyOf(line, line.length + end.length);
    System.arraycopy(end, 0, data, line.length, end.length);
    send(data);
  }

  /** Closes the connection; the reader thread then fires disconnected. */
  public void disconnect()
  {
    Socket s = socket;
    socket = null;
    close(s);
  }

  public void dispose() { disconnect(); }

  private void connectAndRead(CountDownLatch done)
  {
    Socket s = new Socket();
    try
    {
      s.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
      if (linger && timeout > 0)
        s.setSoLinger(true, timeout);
      out = s.getOutputStream();
      socket = s;
    }
    catch (Exception e)
    {
      close(s);
      done.countDown();
      for (IpportEventListener l : listeners)
        l.error(new IpportErrorEvent(1, "Connection to " + remoteHost + ":" + remotePort + " failed: " + e));
      return;
    }
    done.countDown();

    for (IpportEventListener l : listeners)
      l.connectionStatus(new IpportConnectionStatusEvent("Remote host connection complete"));
    for (IpportEventListener l : listeners)
      l.connected(new IpportConnectedEvent("OK"));
    for (IpportEventListener l : listeners)
      l.readyToSend(new IpportReadyToSendEvent());

    int statusCode = 0;
    String description = "OK";
    byte[] line = new byte[1024];
    int len = 0;
    try
    {
      InputStream in = s.getInputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) >= 0)
      {
        byte[] end = eol;
        if (end.length == 0)
        {
          if (len > 0)
            fireDataIn(Arrays.copyOf(line, len));
          len = 0;
          fireDataIn(Arrays.copyOf(buf, n));
          continue;
        }
        for (int i = 0; i < n; i++)
        {
          if (len == line.length)
            line = Arrays.copyOf(line, len * 2);
          line[len++] = buf[i];
          if (endsWith(line, len, end))
          {
            fireDataIn(Arrays.copyOf(line, len - end.length));
            len = 0;
          }
          else if (len >= maxLineLength)
          {
            fireDataIn(Arrays.copyOf(line, len));
            len = 0;
          }
        }
      }
    }
    catch (IOException e)
    {
      // a socket closed by disconnect() is a normal end
      if (socket == s)
      {
        statusCode = 1;
        description = e.toString();
      }
    }
    if (len > 0)
      fireDataIn(Arrays.copyOf(line, len));
    if (socket == s)
      socket = null;
    close(s);
    for (IpportEventListener l : listeners)
      l.disconnected(new IpportDisconnectedEvent(statusCode, description));
  }

  private void fireDataIn(byte[] text)
  {
    for (IpportEventListener l : listeners)
      l.dataIn(new IpportDataInEvent(text));
  }

  private static boolean endsWith(byte[] b, int len, byte[] end)
  {
    if (len < end.length)
      return false;
    for (int i = 0; i < end.length; i++)
      if (b[len - end.length + i] != end[i])
        return false;
    return true;
  }

  private static void close(Socket s)
  {
    try
    {
      if (s != null)
        s.close();
    }
    catch (IOException e)
    {
      // already closed
    }
  }
}
