package SeldeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Form posting, url-encoded and multipart, to a loopback HTTP server. */
public class FormPosterTest {
	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private final List<String> queries = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/form", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int c; (c = in.read()) != -1;) body.write(c);
			queries.add(exchange.getRequestURI().getRawQuery());
			requests.add(exchange.getRequestMethod() + "\n" + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("ISO-8859-1"));
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test(timeout = 20000)
	public void postsFieldsInBothEncodings() throws Exception {
		final StringBuilder events = new StringBuilder();
		HttpListener listener = new HttpListener() {
			public void fireConnected(int statusCode, String description) {}
			public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {}
			public void fireDisconnected(int statusCode, String description) {}
			public void fireEndTransfer(int direction) {}
			public void fireError(int errorCode, String description) {}
			public void fireHeader(String field, String value) {}
			public void fireLog(int logLevel, String message, String logType) {}
			public void fireRedirect(String location, boolean[] cancel) {}
			public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {}
			public void fireStartTransfer(int direction) {}
			public void fireStatus(String httpVersion, int statusCode, String description) { events.append(statusCode).append(' '); }
			public void fireTransfer(int direction, long byteCount, int percentDone, byte[] text) {
				if (direction == 1) events.append(new String(text)).append(' ').append(percentDone).append(' ');
			}
		};
		FormPoster poster = new FormPoster(listener, new Object());
		String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/form";
		poster.addField("port", "Busan");
		poster.addField("wave height", "2 m\u00e4");
		poster.sendTo(url);
		assertEquals("POST\napplication/x-www-form-urlencoded\nport=Busan&wave+height=2+m%C3%A4", requests.get(0));
		assertEquals("200 ok 100 ", events.toString());

		poster.setEncType(1);
		poster.send();
		String[] request = requests.get(1).split("\n", 3);
		assertEquals("POST", request[0]);
		String boundary = request[1].replaceFirst("multipart/form-data; boundary=\"(.*)\"", "$1");
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"port\"\r\n\r\nBusan\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"wave height\"\r\n\r\n2 m\u00c3\u00a4\r\n"
				+ "--" + boundary + "--\r\n", request[2]);
		assertTrue(boundary.length() > 10);
		poster.send(); // the same form again reads the same
		assertEquals(requests.get(1), requests.get(2));

		poster.setEncType(2); // in the address, after its own query, once a send
		poster.sendTo(url + "?x=1");
		poster.send();
		assertEquals("x=1&port=Busan&wave+height=2+m%C3%A4", queries.get(3));
		assertEquals(queries.get(3), queries.get(4));
	}
}
