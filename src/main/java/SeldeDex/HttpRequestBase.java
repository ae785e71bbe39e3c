/*
 * Turns one HTTP request into a series of event calls that subclasses override. perform picks the
 * action, and request loops over hops. Each hop opens a connection, sends any POST body, and
 * reports the status, headers and cookies. It then either follows the Location to the next hop or
 * streams the body through readBody. The connection in progress sits in a volatile field beside an
 * aborted flag, so abort on another thread can disconnect it and the failure is reported as an
 * interruption.
 */
package SeldeDex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request on java.net.HttpURLConnection. perform(1) sends a GET, perform(2) a POST of the
 * post data, perform(4) clears the request. Redirects are followed after onRedirect unless the
 * handler cancels; the response is reported through the on* events, its body through onTransfer.
 */
public class HttpRequestBase extends ComponentBase {
	/**
	 * Hops 0 to 9 may follow a redirect, so at most ten are followed and the eleventh response is
	 * read as the final one.
	 */
	private static final int MAX_REDIRECTS = 10;
	protected final Object lock;
	/** The location being redirected to while the redirect response is reported; null otherwise. */
	protected String redirected = null;
	/** Progress of the upload (0) and the download (1). */
	protected TransferProgress[] transfers = { new TransferProgress(), new TransferProgress() };

	private String url = "";
	private String postData = "";
	private String contentType = "";
	/**
	 * In seconds; 60 becomes 60000 ms for the connect and for each read.
	 */
	private int timeout = 60;
	private volatile HttpURLConnection active = null;
	private volatile boolean aborted = false;

	public HttpRequestBase(Object listener, Object syncObject) {
		super(syncObject);
		this.lock = syncObject;
	}

	@Override
	public String configure(String setting) throws CertificateException {
		return getConfigValue(new Config(setting));
	}

	protected String getConfigValue(Config option) throws CertificateException {
		return handleConfigProperty(option);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url == null ? "" : url;
	}

	public void setPostData(String data) {
		postData = data == null ? "" : data;
	}

	public void setContentType(String type) {
		contentType = type == null ? "" : type;
	}

	/** Clears what a request leaves behind before the next one. */
	protected void reset() {
		redirected = null;
		aborted = false;
		transfers = new TransferProgress[] { new TransferProgress(), new TransferProgress() };
	}

	/** Stops the request in progress. */
	protected void abort() {
		// Set before disconnecting, so the IOException that the disconnect raises inside request
		// is reported as code 201, "Interrupted.".
		aborted = true;
		HttpURLConnection connection = active;
		if (connection != null) connection.disconnect();
	}

	public void interrupt() throws CertificateException {
		perform(0);
	}

	public void clearFields() throws CertificateException {
		perform(4);
	}

	public void close(boolean force) {
		abort();
	}

	/**
	 * 0 aborts; 4 clears the post data, content type and any pending redirect; 2 sends a POST; any
	 * other value sends a GET.
	 */
	public void perform(int action) throws CertificateException {
		if (action == 0) {
			abort();
		} else if (action == 4) {
			postData = "";
			contentType = "";
			redirected = null;
		} else {
			request(action == 2 ? "POST" : "GET");
		}
	}

	private void request(String method) throws CertificateException {
		String location = url;
		for (int hop = 0; ; hop++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(location).openConnection();
				active = connection;
				// The loop follows redirects itself, so each one is reported and can be cancelled.
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(timeout * 1000);
				connection.setReadTimeout(timeout * 1000);
				connection.setRequestMethod(method);
				if (contentType.length() > 0) connection.setRequestProperty("Content-Type", contentType);
				onConnectionStatus("Connecting", 0, "Connecting to " + connection.getURL().getHost() + ".", "");
				byte[] body = CodecUtils.toBytes(postData);
				if (method.equals("POST")) {
					connection.setDoOutput(true);
					connection.setFixedLengthStreamingMode(body.length);
					connection.connect();
					onConnected(0, "OK");
					transfers[0].totalSize = body.length;
					onStartTransfer(0);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
					onTransfer(0, body.length, body);
					onEndTransfer(0);
				} else {
					connection.connect();
					onConnected(0, "OK");
				}
				int status = connection.getResponseCode();
				String statusLine = connection.getHeaderField(0);
				// A status line "HTTP/1.1 200 OK" yields "HTTP/1.1"; when field 0 is no status
				// line, "HTTP/1.1" is assumed.
				String version = statusLine != null && statusLine.startsWith("HTTP/") ? statusLine.substring(0, statusLine.indexOf(' ')) : "HTTP/1.1";
				onStatus(version, status, connection.getResponseMessage());
				String next = connection.getHeaderField("Location");
				boolean redirect = status >= 300 && status < 400 && next != null;
				if (redirect) redirected = new URL(new URL(location), next).toString();
				reportHeaders(connection.getHeaderFields());
				if (redirect) {
					boolean[] cancel = { false };
					onRedirect(redirected, cancel);
					// Read back after the handler, so a subclass that changes redirected in
					// onRedirect changes the next hop. It is then cleared, being set only while a
					// redirect is reported.
					String target = redirected;
					redirected = null;
					// A cancelled or over-limit redirect has its own body read and returned as the
					// result.
					if (!cancel[0] && hop < MAX_REDIRECTS) {
						connection.disconnect();
						onDisconnected(0, "OK");
						location = target;
						// Any other 3xx turns the request into a GET; 307 and 308 keep the method
						// and resend the body.
						if (status != 307 && status != 308) method = "GET";
						continue;
					}
				}
				readBody(connection, status);
				connection.disconnect();
				onDisconnected(0, "OK");
				// Thrown after the body and disconnect events, so an error page is still
				// delivered; the HTTP status becomes the exception's code.
				if (status >= 400) throw new CertificateException(status, "HTTP protocol error. " + status + " " + connection.getResponseMessage());
				return;
			} catch (IOException e) {
				if (connection != null) connection.disconnect();
				// Otherwise code 0 with describe's text; onDisconnected hears the same code and
				// text that is then thrown.
				String message = aborted ? "Interrupted." : CertificateException.describe(e);
				onDisconnected(aborted ? 201 : 0, message);
				throw new CertificateException(aborted ? 201 : 0, message);
			} finally {
				active = null;
			}
		}
	}

	private void reportHeaders(Map fields) {
		for (Object entry : fields.entrySet()) {
			Map.Entry field = (Map.Entry) entry;
			// HttpURLConnection lists the status line under a null key, and onStatus already
			// reported it.
			if (field.getKey() == null) continue;
			String name = (String) field.getKey();
			List values = (List) field.getValue();
			for (int i = 0; i < values.size(); i++) {
				String value = (String) values.get(i);
				onHeader(name, value);
				if (name.equalsIgnoreCase("Set-Cookie")) reportCookie(value);
			}
		}
	}

	/**
	 * Parses "id=42; Path=/; Secure" into name id, value 42, path "/" and secure true. Attribute
	 * names match in any case, but their values keep theirs, and other attributes are skipped.
	 */
	private void reportCookie(String header) {
		String[] parts = header.split(";");
		int eq = parts[0].indexOf('=');
		String name = eq < 0 ? parts[0].trim() : parts[0].substring(0, eq).trim();
		String value = eq < 0 ? "" : parts[0].substring(eq + 1).trim();
		String expires = "", domain = "", path = "";
		boolean secure = false;
		for (int i = 1; i < parts.length; i++) {
			String attribute = parts[i].trim();
			String lower = attribute.toLowerCase();
			if (lower.startsWith("expires=")) expires = attribute.substring(8);
			else if (lower.startsWith("domain=")) domain = attribute.substring(7);
			else if (lower.startsWith("path=")) path = attribute.substring(5);
			else if (lower.equals("secure")) secure = true;
		}
		onSetCookie(name, value, expires, domain, path, secure);
	}

	private void readBody(HttpURLConnection connection, int status) throws IOException {
		// The error stream can be null, and then no download events are raised.
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) return;
		transfers[1].totalSize = connection.getContentLengthLong();
		onStartTransfer(1);
		long count = 0;
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) != -1;) {
			count += n;
			// A fresh copy of just the new bytes, since chunk is refilled by the next read; count
			// is the running total.
			byte[] data = new byte[n];
			System.arraycopy(chunk, 0, data, 0, n);
			onTransfer(1, count, data);
		}
		in.close();
		onEndTransfer(1);
	}

	/**
	 * Event hooks that do nothing here; a subclass overrides those it needs. Direction 0 is the
	 * upload and 1 the download.
	 */
	public void onConnected(int statusCode, String description) {
	}

	public void onConnectionStatus(String connectionEvent, int statusCode, String description, String connectionId) {
	}

	public void onRedirect(String location, boolean[] cancel) {
	}

	public void onDisconnected(int statusCode, String description) {
	}

	public void onHeader(String field, String value) {
	}

	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
	}

	public void onStartTransfer(int direction) {
	}

	public void onTransfer(int direction, long bytesTransferred, byte[] data) {
	}

	public void onEndTransfer(int direction) {
	}

	public void onError(int errorCode, String message) {
	}

	public void onLog(int level, String message, String logType) {
	}

	public void onStatus(String httpVersion, int statusCode, String description) {
	}
}
