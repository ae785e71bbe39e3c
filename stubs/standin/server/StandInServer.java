package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the app's server, on 127.0.0.1 at the ports given: the main socket (one JSON
 * object a line, "p" as keep-alive every 30 s) and the UDP probe on mainPort, the HTTP web service
 * on webPort, the file HTTP service on fileWebPort and the file socket on fileSocketPort. All
 * state is in memory; with setSetTopBoxAuthPort also the set-top box authentication socket. Run
 * alone: java standin.server.StandInServer mainPort webPort fileWebPort fileSocketPort [setTopBoxAuthPort].
 * The points page is served on the port that more/usage/PointDetailActivity names (POINT_PAGE_PORT).
 */
public class StandInServer {

	private final int mainPort, webPort, fileWebPort, fileSocketPort;
	private final State st = new State();
	private final SocketWorks socketWorks = new SocketWorks(st);
	private final WebWorks webWorks = new WebWorks(st);
	private final FileWorks fileWorks = new FileWorks(st);
	private final SetTopBoxWorks setTopBoxWorks = new SetTopBoxWorks(st);
	private int setTopBoxAuthPort;
	private ServerSocket mainServer, fileServer, setTopBoxServer;
	private DatagramSocket udp;
	private HttpServer web, fileWeb, pointPage;
	/** The port of the points history page, as PointDetailActivity names it. */
	static final int POINT_PAGE_PORT = 50685;
	private ScheduledExecutorService keepAlive;
	private final List<Thread> listeners = new ArrayList<>();

	public StandInServer(int mainPort, int webPort, int fileWebPort, int fileSocketPort) {
		this.mainPort = mainPort;
		this.webPort = webPort;
		this.fileWebPort = fileWebPort;
		this.fileSocketPort = fileSocketPort;
	}

	/** Also serves the set-top box authentication socket on this port; call before start. */
	public void setSetTopBoxAuthPort(int setTopBoxAuthPort) {
		this.setTopBoxAuthPort = setTopBoxAuthPort;
	}

	public void start() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		mainServer = new ServerSocket(mainPort, 50, lo);
		fileServer = new ServerSocket(fileSocketPort, 50, lo);
		udp = new DatagramSocket(mainPort, lo);
		web = HttpServer.create(new InetSocketAddress(lo, webPort), 0);
		web.createContext("/", this::webExchange);
		web.setExecutor(Executors.newCachedThreadPool());
		web.start();
		fileWeb = HttpServer.create(new InetSocketAddress(lo, fileWebPort), 0);
		fileWeb.createContext("/", this::fileExchange);
		fileWeb.setExecutor(Executors.newCachedThreadPool());
		fileWeb.start();
		pointPage = HttpServer.create(new InetSocketAddress(lo, POINT_PAGE_PORT), 0);
		pointPage.createContext("/Areas/BILPoint/frmPointHistory.aspx", ex -> {
			String page = webWorks.pointHistory(form(ex.getRequestURI().getRawQuery()).get("seq"));
			reply(ex, page == null ? null : page.getBytes(StandardCharsets.UTF_8));
		});
		pointPage.start();
		listeners.add(thread("standin main", () -> accept(mainServer, this::mainConnection)));
		listeners.add(thread("standin file socket", () -> accept(fileServer, fileWorks::socket)));
		listeners.add(thread("standin udp", this::udpLoop));
		if (setTopBoxAuthPort > 0) {
			setTopBoxServer = new ServerSocket(setTopBoxAuthPort, 50, lo);
			listeners.add(thread("standin set-top box", () -> accept(setTopBoxServer, setTopBoxWorks::socket)));
		}
		keepAlive = Executors.newSingleThreadScheduledExecutor();
		keepAlive.scheduleAtFixedRate(() -> {
			for (SocketWorks.Session s : st.online.values()) {
				s.sendLine("p");
			}
		}, 30, 30, TimeUnit.SECONDS);
	}

	public void stop() {
		keepAlive.shutdownNow();
		web.stop(0);
		fileWeb.stop(0);
		pointPage.stop(0);
		udp.close();
		for (SocketWorks.Session s : st.online.values()) {
			s.close();
		}
		try {
			mainServer.close();
			fileServer.close();
			if (setTopBoxServer != null) {
				setTopBoxServer.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		// a socket closed while its thread waits in accept or receive lets go of its port when that thread ends
		for (Thread t : listeners) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A test's setup: puts a member into the state as if it had registered; returns its seq. */
	public String addAccount(String id, String password, String name) {
		synchronized (st) {
			State.Account a = new State.Account();
			a.seq = st.nextSeq();
			a.id = id;
			a.password = password;
			a.name = name;
			a.accountName = name;
			st.accounts.put(a.seq, a);
			return a.seq;
		}
	}

	/** A test's setup: makes friendSeq a friend of seq (one way, as addFriend does). */
	public void addFriend(String seq, String friendSeq) {
		synchronized (st) {
			st.accounts.get(seq).friends.add(friendSeq);
		}
	}

	/** A test's look at what the server holds for an account: one State.Account field, as text. */
	public String account(String seq, String field) throws ReflectiveOperationException {
		synchronized (st) {
			return String.valueOf(State.Account.class.getDeclaredField(field).get(st.accounts.get(seq)));
		}
	}

	/** A test's look at one field of the server's state, as text. */
	public String state(String field) throws ReflectiveOperationException {
		synchronized (st) {
			return String.valueOf(State.class.getDeclaredField(field).get(st));
		}
	}

	/** A test's setup: a free premium service granted to the account, handed over by notReceiveData. */
	public void grantFreeService(String seq, String freeSeq, String title, String endDate) {
		synchronized (st) {
			st.queue(seq, "freeServiceDataList", SocketWorks.msg("freeService", seq, SocketWorks.obj("freeSeq", freeSeq, "title", title,
					"title_eng", title, "contents", "", "contents_eng", "", "startDate", State.now(), "endDate", endDate)));
		}
	}

	/** A test's setup: an agent's code the server has issued; each account that takes it gets a coupon for paidTerm paidTermUnit of productName. */
	public void addAgentCode(String code, String productName, String paidTerm, String paidTermUnit) {
		synchronized (st) {
			st.codes.put(code, SocketWorks.obj("work", "agentCodeRequest", "productName", productName, "paidTerm", paidTerm, "paidTermUnit", paidTermUnit));
		}
	}

	/** A test's setup: a free-provision code the server has issued, as addAgentCode, for this many accounts until endDate (millis). */
	public void addProvisionCode(String code, String productName, String paidTerm, String paidTermUnit, int uses, long endDate) {
		synchronized (st) {
			com.google.gson.JsonObject c = SocketWorks.obj("work", "freeProvision", "productName", productName, "paidTerm", paidTerm,
					"paidTermUnit", paidTermUnit, "endDate", String.valueOf(endDate));
			c.addProperty("uses", uses);
			c.add("takers", new com.google.gson.JsonArray());
			st.codes.put(code, c);
		}
	}

	/** A test's setup: one satellite transmission of volumeSize bytes on date (yyyy-MM-dd HH:mm:ss) by the account's vessel, added to its vessels if new. */
	public void addSatelliteUsage(String seq, String vesselName, String pik, String date, long volumeSize, long satelliteAllot) {
		synchronized (st) {
			com.google.gson.JsonObject vessel = null;
			for (com.google.gson.JsonElement v : st.accounts.get(seq).vessels) {
				vessel = SocketWorks.s(v.getAsJsonObject(), "pik").equals(pik) ? v.getAsJsonObject() : vessel;
			}
			if (vessel == null) {
				vessel = SocketWorks.obj("vesselName", vesselName, "pik", pik);
				vessel.add("satelliteUsage", new com.google.gson.JsonArray());
				st.accounts.get(seq).vessels.add(vessel);
			}
			vessel.getAsJsonArray("satelliteUsage").add(SocketWorks.obj("date", date, "volumeSize", String.valueOf(volumeSize), "satelliteAllot", String.valueOf(satelliteAllot)));
		}
	}

	/** A test's setup: a board entry (notice, faq) the server holds, with no files; returns its boardNum. */
	public String addBoard(String boardType, String title, String content) {
		synchronized (st) {
			String num = st.nextSeq();
			st.boards.add(SocketWorks.obj("boardType", boardType, "boardNum", num, "title", title, "content", content, "writeDate", State.now(), "fileCount", "0"));
			return num;
		}
	}

	/** A test's setup: the server will ask the account for this file on its next fileSyncRequest. */
	public void askFileSync(String seq, String fileType, String fileKey) {
		synchronized (st) {
			st.accounts.get(seq).fileSyncs.add(fileType + " " + fileKey);
		}
	}

	/** A test's setup: a newer version of the app is on offer. */
	public void setAppVersion(String version) {
		synchronized (st) {
			st.appVersion = version;
		}
	}

	/** A test's setup: sets one State.Account text, number or yes/no field (phone, place, point, certified, ..) of an account. */
	public void setAccount(String seq, String field, String value) throws ReflectiveOperationException {
		synchronized (st) {
			java.lang.reflect.Field f = State.Account.class.getDeclaredField(field);
			f.set(st.accounts.get(seq), f.getType() == int.class ? (Object) Integer.valueOf(value) : f.getType() == boolean.class ? (Object) Boolean.valueOf(value) : value);
		}
	}

	/** A test's setup: a safety file of the account's vessel, as the vessel's office would hand it in; returns its fileNum. */
	public String addSafetyFile(String seq, String title, String fileName, byte[] data) {
		synchronized (st) {
			String fileNum = st.nextSeq();
			st.accounts.get(seq).safety.add(SocketWorks.obj("fileNum", fileNum, "title", title, "fileName", fileName, "createDate", State.now()));
			st.files.put("safety|" + fileNum, data);
			return fileNum;
		}
	}

	/** A test's setup: makes the account a partner with this introduction and these certified counselors; returns the partner's seq. */
	public String addPartner(String seq, String introduce, String... counselors) {
		synchronized (st) {
			PartnerWorks.Partner p = new PartnerWorks.Partner();
			p.seq = st.nextSeq();
			p.personalSeq = seq;
			p.introduce = introduce;
			for (String c : counselors) {
				p.counselors.put(c, new String[] {st.nextSeq(), "8", State.now()});
			}
			st.partners.put(seq, p);
			return p.seq;
		}
	}

	/** A test's setup: the partner (by its account seq) asks the online account to be its counselor; returns the mgtSeq. */
	public String inviteCounselor(String partnerAccountSeq, String seq) {
		synchronized (st) {
			return socketWorks.partner.invite(st.partners.get(partnerAccountSeq), st.accounts.get(seq));
		}
	}

	/** A test's look at a partner's counselor: the status of its certification (2 invited, 8 accepted, 9 refused). */
	public String counselorStatus(String partnerAccountSeq, String seq) {
		synchronized (st) {
			String[] c = st.partners.get(partnerAccountSeq).counselors.get(seq);
			return c == null ? null : c[1];
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
		if (args.length > 4) {
			server.setSetTopBoxAuthPort(Integer.parseInt(args[4]));
		}
		server.start();
	}

	private interface Conn {
		void run(Socket s) throws IOException;
	}

	private static Thread thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void accept(ServerSocket server, Conn conn) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				thread("standin conn", () -> {
					try {
						conn.run(s);
					} catch (Exception e) {
						System.err.println("standin: " + e);
					} finally {
						try {
							s.close();
						} catch (IOException e) {
							// gone
						}
					}
				});
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	private void mainConnection(Socket sock) throws IOException {
		SocketWorks.Session session = new SocketWorks.Session(sock);
		BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty() || line.equals("p")) {
					continue;
				}
				try {
					socketWorks.handle(session, line);
				} catch (RuntimeException e) {
					System.err.println("standin: bad line " + line + ": " + e);
				}
			}
		} finally {
			socketWorks.closed(session);
		}
	}

	/** "|ud" or "acct|ud" -> "ud|Y"; "acct|uc|appCode" -> "uc|N" (not over a limit); "acct|blc|key|ver" -> "blc|" + the account's blacklist message. */
	private void udpLoop() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String[] parts = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\\|", -1);
				String kind = parts.length > 1 ? parts[1] : "";
				State.Account a = st.bySeq(parts[0]);
				String answer = kind.equals("ud") ? "ud|Y" : kind.equals("uc") ? "uc|N" : kind.equals("blc") && a != null ? "blc|" + a.blackListMessage : kind + "|";
				byte[] out = answer.getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	private void webExchange(HttpExchange ex) throws IOException {
		String answer = webWorks.handle(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
		reply(ex, answer == null ? null : answer.getBytes(StandardCharsets.UTF_8));
	}

	private void fileExchange(HttpExchange ex) throws IOException {
		reply(ex, fileWorks.http(form(ex.getRequestURI().getRawQuery()), readAll(ex.getRequestBody())));
	}

	private static void reply(HttpExchange ex, byte[] body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	private static Map<String, String> form(String query) {
		Map<String, String> p = new LinkedHashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
