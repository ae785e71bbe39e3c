package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's server: the in-memory state of the stand-in server, shared by its
 * channels. Callers lock on the instance for anything that reads and then writes.
 */
class State {

	/** One member. */
	static class Account {
		String seq, id, password, name, accountName, phone = "", phoneNation = "", email = "", language = "",
				birth = "", gender = "", profileMessage = "", photo = "", token = "", machineKey = "", agentCode = "";
		String loginTime = "";
		/** The push token the account's app handed over (fcmTokenUpdate). */
		String fcmToken = "";
		/** The social sign-in the account is joined to, as loginType:id (GOOGLE:.., FACEBOOK:.., NAVER:..); empty for none. */
		String social = "";
		/** Where the account's app is: SHORE, or VESSEL (aboard, where it reports GPS positions). */
		String place = "SHORE";
		/** The link the app is on: its PIK (PIK0 ashore) and, aboard, its vessel's name, the place it goes by. */
		String pik = "PIK0", vesselName = "";
		/** The PIK its last link authenticated with (PIK0 before any). */
		String linkPik = "PIK0";
		/** Why the account is blacklisted; empty when it is not. */
		String blackListMessage = "";
		boolean exited, certified;
		int point;
		/** Premium-mode (MPS) data used this month and the account's limit, in bytes: no limit while unpaid. */
		String mpsUsage = "0", mpsLimit = "0";
		/** The largest message seq this account's app has sent, so a new install goes on from it. */
		long maxMsgSeq;
		final Set<String> friends = new LinkedHashSet<>();
		final Set<String> hidden = new LinkedHashSet<>();
		final Set<String> blocked = new LinkedHashSet<>();
		/** Members friendStatusSync told as status 5, held by the app without being friends (recommended, or a sender who is no friend). */
		final Set<String> before = new LinkedHashSet<>();
		final Set<String> sosReceivers = new LinkedHashSet<>();
		/** What arrived while the account was offline, by the notReceiveData list it goes in. */
		final Map<String, JsonArray> offline = new LinkedHashMap<>();
		String locationShareWith = "";
		/** Positions from gpsLocationInfoSend: {latitude, longitude, date}. */
		final JsonArray gps = new JsonArray();
		/** The vessel's safety files: {fileNum, title, fileName, createDate}; the bytes are in files under "safety|" + fileNum. */
		final JsonArray safety = new JsonArray();
		/** Y when the vessel's office lets the account's friends view its vessel info (voyages, safety files); the app then lists them. */
		String vesselInfoView = "N";
		/** What friendStatusSync told: friend seq to nickname / favourite. */
		final Map<String, String> nicknames = new LinkedHashMap<>();
		final Map<String, String> favorites = new LinkedHashMap<>();
		/** serviceUseAdd: service code to clientUseYN. */
		final Map<String, String> useServices = new LinkedHashMap<>();
		/** The date the account stopped using a service (serviceUseAdd N); empty while it uses it. */
		final Map<String, String> serviceFinish = new LinkedHashMap<>();
		/** Files the server asks for on fileSyncRequest ("fileType fileKey"), and what came back ("work fileType [fileSelectKey] fileKey"). */
		final List<String> fileSyncs = new ArrayList<>();
		final List<String> fileSyncLog = new ArrayList<>();
		/** SMS taken by smsSend: num to what it came with (msg, the receivers in newPhone and their telCode) and the date taken. */
		final Map<String, JsonObject> sms = new LinkedHashMap<>();
		/** oldFriendRequest: how many of its friends the sync under way has handed over. */
		int oldFriendsSent;
		/** Coupons the codes it took gave the account, as couponRefresh lists them (productName, saleNo, orderId: the code, itemType A for an agent's). */
		final JsonArray coupons = new JsonArray();
		/** The saleNos of the coupons its app has been handed (login, couponRefresh, an agent code's answer). */
		final Set<String> couponsGiven = new LinkedHashSet<>();
		/** The premium periods the account's used coupons started, as login and couponRefresh list them in uses (finishDate in millis). */
		final JsonArray uses = new JsonArray();
		/** The account's vessels (vesselName, pik), each with its satellite transmissions (satelliteUsage: date, volumeSize, satelliteAllot). */
		final JsonArray vessels = new JsonArray();

		/** What friendRequestAll and oldFriendRequest list: the friends, then the members told as status 5 who are none. */
		List<String> listed() {
			List<String> l = new ArrayList<>(friends);
			for (String f : before) {
				if (!friends.contains(f)) {
					l.add(f);
				}
			}
			return l;
		}

		/** A listed member's status as the app keeps it: 3 blocked, 2 hidden, 1 friend, 5 told as such. */
		String friendStatus(String f) {
			return blocked.contains(f) ? "3" : hidden.contains(f) ? "2" : friends.contains(f) ? "1" : "5";
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Online main-socket sessions by account seq. */
	final Map<String, SocketWorks.Session> online = new ConcurrentHashMap<>();
	/** Every message the server took, keyed by sender seq + "|" + the sender's msgSeq. */
	final Map<String, JsonObject> messages = new LinkedHashMap<>();
	/** Notices and FAQ entries (boardType, boardNum, title, content, writeDate, fileCount). */
	final List<JsonObject> boards = new ArrayList<>();
	/** Certification requests: reqCertSeq to the number sent. */
	final Map<String, String> certNumbers = new LinkedHashMap<>();
	/** Uploaded files by file key. */
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Talk rooms seen in messages and withTalkIn/Out (the app makes the room seqs): room seq to its joiners. */
	final Map<String, Set<String>> rooms = new LinkedHashMap<>();
	/** Group rooms (a message's roomKind G, withTalkIn): room seq to joiner -> the PIK he had when he joined it; he is in while his link goes through it. */
	final Map<String, Map<String, String>> groupPiks = new LinkedHashMap<>();
	/** Read callbacks: "sender|msgSeq" to reader -> place; "room|sender|reader" to the largest numeric msgSeq read. */
	final Map<String, Map<String, String>> readers = new HashMap<>();
	final Map<String, Long> readUpTo = new HashMap<>();
	/** gmsgcb: room seq to reader -> the date up to which the reader has read the group room. */
	final Map<String, Map<String, String>> groupReads = new HashMap<>();
	/** Post replies by "msgSeq|replySeq". */
	final Map<String, JsonObject> replies = new HashMap<>();
	/** The fileKind each uploaded file key came with. */
	final Map<String, String> fileKinds = new ConcurrentHashMap<>();
	/** Premium products on sale (productItem's fields); none unless a test adds them. */
	final List<JsonObject> products = new ArrayList<>();
	/** Services offered (serviceName, serviceCode, createDate): SOS, which sosSend carries out. */
	final List<JsonObject> services = new ArrayList<>();
	/** Set-top box registrations: IMO number to vessel code; the companies and Inmarsat types offered. */
	final Map<String, String> vessels = new LinkedHashMap<>();
	final JsonArray vndCodes = new JsonArray();
	final JsonArray inmarsatCodes = new JsonArray();
	/** Partners by their account seq; counsel calls by "personalSeq|questionSeq": {roomSeq, callerSeq, counselorSeq, migrateTo, msgKey (the first message), status (3 once done), refused (",seq,seq," of the counselors who refused it)}. */
	final Map<String, PartnerWorks.Partner> partners = new LinkedHashMap<>();
	final Map<String, JsonObject> calls = new LinkedHashMap<>();
	/** Codes the server has issued, by code: work (agentCodeRequest, freeProvision), the coupon's productName, paidTerm, paidTermUnit; a free-provision code's uses left, endDate (millis) and takers. */
	final Map<String, JsonObject> codes = new LinkedHashMap<>();
	/** The newest version of the app on offer (versionRequest). */
	String appVersion = "2.0.26";
	private long nextSeq = 1000;

	State() {
		services.add(SocketWorks.obj("serviceName", "SOS", "serviceCode", "001", "createDate", now()));
		inmarsatCodes.add(SocketWorks.obj("codeName", "M2M", "codeValue", "M2M"));
		vndCodes.add(SocketWorks.obj("codeName", "Harbour Shipping", "codeValue", "HS01"));
	}

	synchronized String nextSeq() {
		return String.valueOf(++nextSeq);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String now() {
		return at(System.currentTimeMillis());
	}

	/** A time as the server writes it: yyyy-MM-dd HH:mm:ss in Korea's zone (UTC+9), as the app reads it, whatever the machine's zone. */
	static String at(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return f.format(new Date(millis));
	}

	synchronized Account byId(String id) {
		for (Account a : accounts.values()) {
			if (a.id.equalsIgnoreCase(id)) {
				return a;
			}
		}
		return null;
	}

	synchronized Account bySeq(String seq) {
		return seq == null ? null : accounts.get(seq);
	}

	synchronized Account byToken(String seq, String token) {
		Account a = accounts.get(seq);
		return a != null && !a.token.isEmpty() && a.token.equals(token) ? a : null;
	}

	/** Queues a message for an account that is offline; notReceiveData hands the list over. */
	synchronized void queue(String seq, String list, JsonElement item) {
		Account a = accounts.get(seq);
		if (a != null) {
			a.offline.computeIfAbsent(list, k -> new JsonArray()).add(item);
		}
	}

	/** The name of where the account is: aboard, its vessel's (VESSEL while it has none); else its place (SHORE, MPS). */
	static String placeName(Account a) {
		return a.place.equals("VESSEL") && !a.vesselName.isEmpty() ? a.vesselName : a.place;
	}

	/** The profile entry that profile, refreshFriendProfile and friendRequestAll describe. */
	JsonObject profile(Account a, Account viewer) {
		JsonObject p = new JsonObject();
		boolean on = online.containsKey(a.seq);
		p.addProperty("accountSeq", a.seq);
		p.addProperty("id", a.id);
		p.addProperty("location", on ? placeName(a) : "");
		p.addProperty("locationDate", on ? now() : "");
		p.addProperty("message", a.profileMessage);
		p.addProperty("name", a.name);
		p.addProperty("photo", a.photo);
		p.addProperty("exitStatus", a.exited ? "Y" : "N");
		p.addProperty("phone", a.phone);
		p.addProperty("phoneNation", a.phoneNation);
		p.addProperty("locationShare", viewer != null && a.seq.equals(viewer.locationShareWith) && viewer.seq.equals(a.locationShareWith) ? "SHARE" : "BEFORE");
		p.addProperty("vesselInfoView", a.vesselInfoView);
		p.addProperty("pik", a.pik);
		p.addProperty("isPartner", partners.containsKey(a.seq) ? "Y" : "N");
		return p;
	}
}
