package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static standin.server.SocketWorks.s;

/**
 * Stands in for the app's server: its files. Over HTTP the params come in the query string:
 * workType=fileSend stores the request body under fileKey and answers "ok"; workType=appFileReceive
 * answers the file's bytes or 404. Over the file socket (raw bytes, no framing) a withTalkFileSend
 * line is answered "ok" for each piece of at most 1,000,000 bytes and "done" at the end; an
 * appFileReceive line is answered {"body":{"fileSize":"N"}} (or "#NOFILE$"), then after
 * appFileReceiveReady the file from prevFileSize on.
 */
class FileWorks {

	private static final int PIECE = 1000000;
	private final State st;

	FileWorks(State st) {
		this.st = st;
	}

	/** HTTP: the answer, or null for 404. */
	byte[] http(Map<String, String> p, byte[] body) {
		if ("fileSend".equals(p.get("workType"))) {
			store(p.getOrDefault("accountSeq", ""), p.getOrDefault("fileKey", ""), p.getOrDefault("fileKind", ""), body);
			return "ok".getBytes(StandardCharsets.UTF_8);
		}
		return find(p);
	}

	/** A post sends all its files under one key: each is also kept as key|n, n counting from 1. */
	void store(String accountSeq, String fileKey, String fileKind, byte[] data) {
		st.files.putIfAbsent(fileKey, data);
		st.fileKinds.putIfAbsent(fileKey, fileKind);
		int n = 1;
		while (st.files.putIfAbsent(fileKey + "|" + n, data) != null) {
			n++;
		}
		if (fileKind.startsWith("WFPP")) {
			synchronized (st) {
				State.Account a = st.bySeq(accountSeq);
				if (a != null) {
					a.photo = fileKey.isEmpty() ? "profile" + a.seq + "_" + System.currentTimeMillis() : fileKey; // the server names a photo sent without a key
					st.files.put("profile|" + a.seq, data);
				}
			}
		}
	}

	/** The file a receive asks for: a profile photo, a vessel's safety file, a board file, or the file of a message. */
	byte[] find(Map<String, String> p) {
		String friendSeq = p.getOrDefault("friendSeq", "");
		if (!friendSeq.isEmpty()) {
			return st.files.get("profile|" + friendSeq);
		}
		if ("WFSF".equals(p.get("fileKind"))) {
			return st.files.get("safety|" + p.getOrDefault("fileNum", ""));
		}
		String boardSeq = p.getOrDefault("boardSeq", "");
		if (!boardSeq.isEmpty()) {
			return st.files.get("board|" + boardSeq + "|" + p.getOrDefault("fileNum", ""));
		}
		String sender = p.getOrDefault("senderSeq", p.getOrDefault("fromAccountSeq", ""));
		JsonObject m;
		synchronized (st) {
			m = st.messages.get(sender + "|" + p.getOrDefault("msgSeq", ""));
		}
		String key = m == null ? p.getOrDefault("fileKey", "") : s(m, "fileKey");
		byte[] data = st.files.get(key + "|" + p.getOrDefault("fileNum", ""));
		return data != null ? data : st.files.get(key);
	}

	/** One file-socket connection, from its first line to the end. */
	void socket(Socket sock) throws IOException {
		InputStream in = sock.getInputStream();
		OutputStream out = sock.getOutputStream();
		JsonObject req = JsonParser.parseString(readLine(in)).getAsJsonObject();
		JsonObject h = req.getAsJsonObject("header");
		JsonObject b = req.getAsJsonObject("body");
		Map<String, String> p = new HashMap<>();
		for (String k : b.keySet()) {
			p.put(k, s(b, k));
		}
		if (s(h, "work").equals("withTalkFileSend")) {
			long size = Long.parseLong(s(b, "fileSize"));
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			while (file.size() < size) {
				out.write("ok".getBytes(StandardCharsets.UTF_8));
				out.flush();
				long end = Math.min(size, file.size() + (long) PIECE);
				while (file.size() < end) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, end - file.size()));
					if (n < 0) {
						return;
					}
					file.write(buf, 0, n);
				}
			}
			store(s(h, "accountSeq"), s(b, "fileKey"), s(b, "fileKind"), file.toByteArray());
			out.write("done".getBytes(StandardCharsets.UTF_8));
			out.flush();
			drain(in);
			return;
		}
		byte[] data = find(p);
		JsonObject size = new JsonObject();
		size.addProperty("fileSize", data == null ? "#NOFILE$" : String.valueOf(data.length));
		JsonObject answer = new JsonObject();
		answer.add("body", size);
		out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
		if (data == null) {
			drain(in);
			return;
		}
		JsonObject ready = JsonParser.parseString(readLine(in)).getAsJsonObject();
		int from = (int) Math.min(data.length, Long.parseLong(s(ready.getAsJsonObject("body"), "prevFileSize").isEmpty() ? "0"
				: s(ready.getAsJsonObject("body"), "prevFileSize")));
		out.write(data, from, data.length - from);
		out.flush();
		// the client's running totals come back as lines until it closes
		drain(in);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			line.write(c);
		}
		return line.toString("UTF-8").trim();
	}

	private static void drain(InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		while (in.read(buf) >= 0) {
			// discard
		}
	}
}
