package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's server: the works of the main socket, one JSON object a line in each
 * direction ({"header":{"work","accountSeq","version"},"body":{..}}), every answer computed from
 * the State.
 */
class SocketWorks {

	/** One main-socket connection; account is set once auth succeeds. */
	static class Session {
		final Socket socket;
		private final OutputStream out;
		volatile State.Account account;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void sendLine(String line) {
			try {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private final State st;
	private final MoreWorks more;
	final PartnerWorks partner;

	SocketWorks(State st) {
		this.st = st;
		this.more = new MoreWorks(st, this);
		this.partner = new PartnerWorks(st, this);
	}

	static JsonObject msg(String work, String accountSeq, JsonObject body) {
		JsonObject header = new JsonObject();
		header.addProperty("work", work);
		header.addProperty("accountSeq", accountSeq == null ? "" : accountSeq);
		header.addProperty("version", "");
		JsonObject m = new JsonObject();
		m.add("header", header);
		m.add("body", body);
		return m;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	/** Sends to an online account, or else queues for notReceiveData under the given list. */
	void deliver(String seq, JsonObject m, String offlineList) {
		Session to = st.online.get(seq);
		if (to != null) {
			to.sendLine(m.toString());
		} else if (offlineList != null) {
			st.queue(seq, offlineList, m);
		}
	}

	void closed(Session s) {
		State.Account a = s.account;
		if (a != null) {
			st.online.remove(a.seq, s);
		}
	}

	void handle(Session s, String line) {
		JsonObject m = JsonParser.parseString(line).getAsJsonObject();
		JsonObject h = m.getAsJsonObject("header");
		JsonObject b = m.has("body") && m.get("body").isJsonObject() ? m.getAsJsonObject("body") : new JsonObject();
		String work = s(h, "work");
		State.Account me = s.account;
		String my = me == null ? s(h, "accountSeq") : me.seq;
		synchronized (st) {
			switch (work) {
				case "registAvailability":
					s.sendLine(msg(work, "", obj("value", "OK")).toString());
					return;
				case "IdCheck":
					s.sendLine(msg(work, "", obj("checkType", st.byId(s(b, "userID")) == null ? "newId" : "dupId")).toString());
					return;
				case "regist":
					regist(s, b);
					return;
				case "findPassword": {
					State.Account a = st.byId(s(b, "userID"));
					s.sendLine(msg("findPasswordResponse", "", obj("result", a == null || a.exited ? "noId" : a.email.isEmpty() ? "noEmail" : "mailSend")).toString());
					return;
				}
				case "requestCertNo":
					requestCertNo(s, my, b);
					return;
				case "auth":
					auth(s, h, b);
					return;
			}
			if (me == null) {
				// everything else needs an authenticated socket
				s.sendLine(msg("tokenChkResult", my, obj("result", "fail")).toString());
				return;
			}
			switch (work) {
				case "profileRequest":
				case "vesselProfileRequest": {
					JsonArray profiles = new JsonArray();
					String friendSeq = s(b, "friendSeq");
					// one seq, or several joined with ","
					for (String seq : (friendSeq.isEmpty() ? my : friendSeq).split(",")) {
						State.Account f = st.bySeq(seq);
						if (f != null) {
							profiles.add(st.profile(f, me));
						}
					}
					JsonObject body = obj("workType", s(b, "workType"));
					body.add("profiles", profiles);
					s.sendLine(msg("profile", my, body).toString());
					return;
				}
				case "message":
					message(s, me, b);
					return;
				case "msgcb":
				case "msgcblast": {
					read(s(b, "roomSeq"), s(b, "fromAccountSeq"), my, s(b, "msgSeq"), s(b, "cbPlace"));
					s.sendLine(msg("msgcbR", my, obj("sendMsgSeq", s(b, "msgSeq"), "senderSeq", s(b, "fromAccountSeq"), "msgType", s(b, "msgType"))).toString());
					deliver(s(b, "fromAccountSeq"), msg("msgcbDelivery", s(b, "fromAccountSeq"), obj("roomSeq", s(b, "roomSeq"), "msgSeq", s(b, "msgSeq"),
							"senderSeq", my, "fromAccountSeq", s(b, "fromAccountSeq"), "cbPlace", s(b, "cbPlace"), "msgType", s(b, "msgType"))), null);
					return;
				}
				case "ingWithTalkMsgRequest":
				case "ingWithPopMsgRequest": {
					JsonObject taken = st.messages.get(my + "|" + s(b, "msgSeq"));
					s.sendLine(msg(work.replace("Request", "Response"), my, obj("sendRoomSeq", s(b, "sendRoomSeq"), "msgSeq", s(b, "msgSeq"),
							"status", taken == null ? "N" : "Y", "sendDate", taken == null ? "" : s(taken, "sendDate"))).toString());
					return;
				}
				case "maxWitalkMsgseqRequest":
					s.sendLine(msg("maxWitalkMsgseqResponse", my, obj("maxSeq", String.valueOf(me.maxMsgSeq))).toString());
					return;
				case "addFriend":
					addFriend(s, me, b);
					return;
				case "addFriendComplete":
				case "messageRR":
				case "gmessageRR":
				case "msgcbDatRep":
				case "withTalkInCb":
				case "withTalkOutCb":
				case "withTalkGroupRoomInOutResponse":
				case "withPOPReplyResponse":
				case "friendLocationShareMsgCB":
				case "sosRcvResponse":
				case "capaNoti":
				case "usageShoreDone":
				case "selfDiagnosisResponse":
				case "freeServiceResponse":
					// acknowledgements: nothing to answer, and the server has no file to ask for
					return;
				case "msgcbDatReq":
					msgcbDatReq(s, my, b);
					return;
				case "msgcbDatReqLast":
					msgcbDatReqLast(s, my, b);
					return;
				case "gmsgcb": {
					String room = s(b, "roomSeq"), date = State.now();
					st.groupReads.computeIfAbsent(room, k -> new LinkedHashMap<>()).put(my, date);
					for (String j : joiners(room)) {
						if (!j.equals(my)) {
							deliver(j, msg("gmsgcbDatRep", j, obj("roomSeq", room, "lastCallback", my + "|" + date)), null);
						}
					}
					return;
				}
				case "gmsgcbDatReq": {
					StringBuilder last = new StringBuilder();
					for (Map.Entry<String, String> e : st.groupReads.getOrDefault(s(b, "roomSeq"), Map.of()).entrySet()) {
						if (!e.getKey().equals(my)) {
							last.append(last.length() == 0 ? "" : ",").append(e.getKey()).append('|').append(e.getValue());
						}
					}
					s.sendLine(msg("gmsgcbDatRep", my, obj("roomSeq", s(b, "roomSeq"), "lastCallback", last.toString())).toString());
					return;
				}
				case "grpJoinerRefresh": {
					// an unknown room is not answered: an empty list would empty the app's room
					List<String> js = new ArrayList<>(joiners(s(b, "roomSeq")));
					js.remove(my);
					if (!js.isEmpty()) {
						// out for a while: a joiner whose link goes through another PIK than the one he joined with
						// (one who leaves, withTalkOut or exitRoom, is no joiner any more)
						List<String> out = new ArrayList<>();
						Map<String, String> piks = st.groupPiks.getOrDefault(s(b, "roomSeq"), Map.of());
						for (String j : js) {
							State.Account a = st.bySeq(j);
							if (piks.containsKey(j) && a != null && !piks.get(j).equals(a.linkPik)) {
								out.add(j);
							}
						}
						s.sendLine(msg(work, my, obj("roomSeq", s(b, "roomSeq"), "joinerSeq", String.join(",", js), "tempOutjoinerSeq", String.join(",", out))).toString());
					}
					return;
				}
				case "withTalkGroupRoomCheck": {
					// the app makes room seqs itself, so a room not seen yet still exists; one that all have left does not
					Set<String> js = st.rooms.get(s(b, "roomSeq"));
					s.sendLine(msg("withTalkGroupRoomCheckResponse", my, obj("roomSeq", s(b, "roomSeq"), "isExist", js != null && js.isEmpty() ? "N" : "Y")).toString());
					return;
				}
				case "withTalkIn":
					withTalkIn(s, my, b);
					return;
				case "withTalkOut": {
					String date = State.now();
					st.rooms.computeIfAbsent(s(b, "roomSeq"), k -> new LinkedHashSet<>()).remove(my);
					st.groupPiks.getOrDefault(s(b, "roomSeq"), new LinkedHashMap<>()).remove(my);
					for (String to : s(b, "toAccountSeq").split(",")) {
						if (!to.isEmpty() && !to.equals(my)) {
							deliver(to, msg(work, to, obj("roomSeq", s(b, "roomSeq"), "fromAccountSeq", my, "toAccountSeq", s(b, "toAccountSeq"), "sendDate", date)), null);
						}
					}
					s.sendLine(msg("withTalkOutResponse", my, obj("roomSeq", s(b, "roomSeq"))).toString());
					return;
				}
				case "msgFileRequest":
					msgFileRequest(s, my, b);
					return;
				case "withPOPReply":
					withPOPReply(s, me, b);
					return;
				case "ingWithPopReplyRequest":
					s.sendLine(msg("ingWithPopReplyResponse", my, obj("msgSeq", s(b, "msgSeq"), "replySeq", s(b, "replySeq"),
							"status", st.replies.containsKey(s(b, "msgSeq") + "|" + s(b, "replySeq")) ? "Y" : "N")).toString());
					return;
				case "withPOPFileInfoRequest": {
					JsonObject post = st.messages.get(s(b, "senderSeq") + "|" + s(b, "msgSeq"));
					if (post != null) {
						s.sendLine(msg("withPOPFileInfoResponse", my, obj("msgSeq", s(b, "msgSeq"), "fileName", s(post, "fileName"), "fileKind", s(post, "fileKind"),
								"status", "", "fileNum", fileNums(post, "|"))).toString());
					}
					return;
				}
				case "withPOPFileStatusRequest": {
					// "01": the server holds that file of the post
					String key = "";
					for (JsonObject post : st.messages.values()) {
						if (s(post, "msgSeq").equals(s(b, "msgSeq"))) {
							key = s(post, "fileKey");
						}
					}
					boolean held = !key.isEmpty() && st.files.containsKey(key + "|" + s(b, "fileNum"));
					s.sendLine(msg("withPOPFileStatusReseponse", my, obj("msgSeq", s(b, "msgSeq"), "fileNum", s(b, "fileNum"), "status", held ? "01" : "00")).toString());
					return;
				}
				case "modify":
					// every field comes, unset ones empty: only those given change; the profile message goes with the name
					me.birth = s(b, "birth").isEmpty() ? me.birth : s(b, "birth");
					me.gender = s(b, "gender").isEmpty() ? me.gender : s(b, "gender");
					me.language = s(b, "language").isEmpty() ? me.language : s(b, "language");
					me.phone = s(b, "phone").isEmpty() ? me.phone : s(b, "phone");
					me.phoneNation = s(b, "phoneNation").isEmpty() ? me.phoneNation : s(b, "phoneNation");
					me.password = s(b, "password").isEmpty() ? me.password : s(b, "password");
					me.profileMessage = s(b, "name").isEmpty() ? me.profileMessage : s(b, "profileMessage");
					me.name = s(b, "name").isEmpty() ? me.name : s(b, "name");
					me.photo = s(b, "photo").equals("delete") ? "" : me.photo;
					s.sendLine(msg("modify", my, new JsonObject()).toString());
					return;
				case "modifyPassword":
					me.password = s(b, "password");
					s.sendLine(msg("modifyPassword", my, new JsonObject()).toString());
					return;
				case "boardRequest": {
					// the boards the state holds of that type, newest first, ten a page; boardNum asks for one of them
					JsonArray lists = new JsonArray();
					for (int i = st.boards.size() - 1; i >= 0; i--) {
						JsonObject board = st.boards.get(i);
						if (s(board, "boardType").equals(s(b, "boardType"))) {
							if (s(board, "boardNum").equals(s(b, "boardNum"))) {
								JsonObject read = board.deepCopy(); // with its files: names "|"-joined, numbers and sizes ","-joined
								for (String k : new String[] {"fileNames", "fileNums", "fileSize"}) {
									if (!read.has(k)) {
										read.addProperty(k, "");
									}
								}
								s.sendLine(msg("boardResponse", my, read).toString());
								return;
							}
							lists.add(board);
						}
					}
					int from = (Math.max(1, Integer.parseInt("0" + s(b, "pageNum"))) - 1) * 10;
					JsonObject body = obj("boardType", s(b, "boardType"));
					body.add("lists", new JsonArray());
					for (int i = from; i < Math.min(from + 10, lists.size()); i++) {
						body.getAsJsonArray("lists").add(lists.get(i));
					}
					s.sendLine(msg("boardResponseList", my, body).toString());
					return;
				}
				case "userPoint":
					s.sendLine(msg("userPoint", my, obj("point", String.valueOf(me.point), "pointDate", State.now())).toString());
					return;
				case "exitRequest":
					me.exited = true;
					me.token = "";
					s.sendLine(msg("exitResponse", my, obj("result", "success")).toString());
					return;
				case "connectionCheck":
					s.sendLine(msg("connectionCheck", my, obj("isConnection", "true")).toString());
					return;
				case "fileSyncRequest":
					// the next file the server asks this account for, if any: fileSyncResponse {fileKey, fileType}
					if (!me.fileSyncs.isEmpty()) {
						String[] f = me.fileSyncs.remove(0).split(" ", 2);
						s.sendLine(msg("fileSyncResponse", my, obj("fileType", f[0], "fileKey", f[1])).toString());
					}
					return;
				case "fileSyncComplete":
				case "fileSyncAbnormal":
					me.fileSyncLog.add(work + " " + s(b, "fileType") + " " + (work.equals("fileSyncComplete") ? s(b, "fileSelectKey") + " " : "") + s(b, "fileKey"));
					return;
				case "sosReceiver":
					me.sosReceivers.clear();
					for (String r : s(b, "sosReceiver").split(",")) {
						if (!r.isEmpty()) {
							me.sosReceivers.add(r);
						}
					}
					return;
				default:
					if (!more.handle(s, me, work, h, b) && !partner.handle(s, me, work, b)) {
						System.err.println("standin: no socket work " + work);
					}
			}
		}
	}

	private void regist(Session s, JsonObject b) {
		String id = s(b, "id");
		if (id.isEmpty() || s(b, "password").isEmpty() || st.byId(id) != null) {
			s.sendLine(msg("regFail", "", obj("failReason", id.isEmpty() ? "noId" : "dupId")).toString());
			return;
		}
		State.Account a = new State.Account();
		a.seq = st.nextSeq();
		a.id = id;
		a.password = s(b, "password");
		a.name = s(b, "name");
		a.accountName = s(b, "accountName");
		a.email = s(b, "email");
		a.language = s(b, "language");
		a.phone = s(b, "phone");
		a.phoneNation = s(b, "phoneNation");
		a.gender = s(b, "gender");
		a.birth = s(b, "birth");
		a.profileMessage = s(b, "profileMessage");
		a.machineKey = s(b, "machineKey");
		a.token = State.newToken();
		st.accounts.put(a.seq, a);
		s.sendLine(msg("regSuccess", a.seq, obj("id", a.id, "token", a.token, "accountSeq", a.seq, "name", a.name, "accountName", a.accountName)).toString());
	}

	private void requestCertNo(Session s, String my, JsonObject b) {
		String reqCertSeq = s(b, "reqCertSeq");
		if (reqCertSeq.isEmpty()) {
			reqCertSeq = st.nextSeq();
			// the number goes to the phone or mail given; here it is kept for the confirmation
			st.certNumbers.put(reqCertSeq, String.valueOf(100000 + Math.abs(reqCertSeq.hashCode() * 7919) % 900000));
			s.sendLine(msg("requestCertNo", my, obj("result", "success", "reqCertSeq", reqCertSeq)).toString());
			return;
		}
		boolean ok = s(b, "certNo").equals(st.certNumbers.get(reqCertSeq));
		State.Account a = st.bySeq(my);
		if (ok && a != null) {
			a.certified = true;
			// the certified phone or mail becomes the account's
			if (s(b, "reqCertDiv").equals("P")) {
				a.phone = s(b, "reqPhone");
			} else {
				a.email = s(b, "reqEmail");
			}
		}
		s.sendLine(msg("requestCertNo", my, obj("result", ok ? "success" : "fail", "reqCertSeq", reqCertSeq)).toString());
	}

	private void auth(Session s, JsonObject h, JsonObject b) {
		State.Account a = st.byToken(s(h, "accountSeq"), s(b, "userToken"));
		if (a == null || a.exited) {
			s.sendLine(msg("tokenChkResult", s(h, "accountSeq"), obj("result", "fail")).toString());
			return;
		}
		s.account = a;
		Session old = st.online.put(a.seq, s);
		if (old != null && old != s) {
			old.close();
		}
		String was = a.linkPik;
		a.linkPik = a.pik;
		groupPlaceChanged(a, was);
		// freeCouponYN: a coupon the account holds that its app has not been handed; mpsDataYN: notReceiveData has something for it
		boolean newCoupon = false;
		for (JsonElement e : a.coupons) {
			newCoupon |= !a.couponsGiven.contains(s(e.getAsJsonObject(), "saleNo"));
		}
		s.sendLine(msg("PIKInfo", a.seq, obj("pik", a.pik, "pikPlace", a.place, "pikPlaceName", State.placeName(a), "maxMsgSeq", String.valueOf(a.maxMsgSeq),
				"mpsDataYN", a.offline.isEmpty() ? "N" : "Y", "blackListKey", a.blackListMessage.isEmpty() ? "" : "BL" + a.seq, "blackListMessage", a.blackListMessage,
				"freeCouponYN", newCoupon ? "Y" : "N")).toString());
	}

	/**
	 * Takes a chat or post message: messageR to the sender, the message to each recipient online,
	 * and the rest queued for notReceiveData.
	 */
	private void message(Session s, State.Account me, JsonObject b) {
		String sendDate = State.now();
		// the recipients get the sender's msgSeq and call back with it, so the server keeps that numbering
		// (a different serverMsgSeq would make the sender re-key its message to a seq no callback names)
		String serverMsgSeq = s(b, "msgSeq");
		String msgType = s(b, "msgType");
		long seq = 0;
		try {
			seq = Long.parseLong(s(b, "msgSeq"));
		} catch (NumberFormatException e) {
			// a message seq that is not a number does not move the max
		}
		if ("WithTalk".equals(msgType) && seq > me.maxMsgSeq) {
			me.maxMsgSeq = seq;
		}
		JsonObject body = b.deepCopy();
		if ("Y".equals(s(b, "isFile")) && s(b, "fileKind").isEmpty()) {
			// a talk message names only its file key: the kind comes from the upload, the key serves as name
			body.addProperty("fileKind", st.fileKinds.getOrDefault(s(b, "fileKey"), ""));
			body.addProperty("fileName", s(b, "fileKey"));
		}
		if ("WithTalk".equals(msgType)) {
			Set<String> js = st.rooms.computeIfAbsent(s(b, "roomSeq"), k -> new LinkedHashSet<>());
			js.add(me.seq);
			for (String to : s(b, "toAccountSeq").split(",")) {
				if (!to.isEmpty()) {
					js.add(to);
				}
			}
			if ("G".equals(s(b, "roomKind"))) {
				joinGroup(s(b, "roomSeq"));
			}
		}
		body.addProperty("sendDate", sendDate);
		body.addProperty("sendPlace", me.place);
		body.addProperty("fromAccountSeq", me.seq);
		body.addProperty("status", "");
		st.messages.put(me.seq + "|" + s(b, "msgSeq"), body);
		s.sendLine(msg("messageR", me.seq, obj("msgSeq", s(b, "msgSeq"), "roomSeq", s(b, "roomSeq"), "sendDate", sendDate, "sendPlace", me.place,
				"msgType", msgType, "result", "SUCCESS", "serverMsgSeq", serverMsgSeq, "percent", "0")).toString());
		for (String to : s(b, "toAccountSeq").split(",")) {
			State.Account r = st.bySeq(to);
			if (r == null || to.equals(me.seq) || r.blocked.contains(me.seq)) {
				continue;
			}
			deliver(to, msg("message", to, body), "WithPop".equals(msgType) ? "popList" : "talkList");
		}
		partner.call(me, b);
	}

	Set<String> joiners(String room) {
		return st.rooms.getOrDefault(room, Set.of());
	}

	/** A read callback: the reader has read the sender's msgSeq and, for numeric seqs, all before it in the room. */
	private void read(String room, String sender, String reader, String msgSeq, String place) {
		st.readers.computeIfAbsent(sender + "|" + msgSeq, k -> new LinkedHashMap<>()).put(reader, place);
		long n = num(msgSeq);
		if (n >= 0) {
			st.readUpTo.merge(room + "|" + sender + "|" + reader, n, Math::max);
		}
	}

	private static long num(String v) {
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Readers of one message: those who called it back, and those who read a later one in the room. */
	private Map<String, String> readersOf(String room, String sender, String msgSeq) {
		Map<String, String> r = new LinkedHashMap<>(st.readers.getOrDefault(sender + "|" + msgSeq, Map.of()));
		long n = num(msgSeq);
		String prefix = room + "|" + sender + "|";
		for (Map.Entry<String, Long> e : st.readUpTo.entrySet()) {
			if (n >= 0 && e.getKey().startsWith(prefix) && e.getValue() >= n) {
				r.putIfAbsent(e.getKey().substring(prefix.length()), "");
			}
		}
		return r;
	}

	/** msgcbDatReq: who has read each listed message; senderSeq lists the senders (the requester when missing). */
	private void msgcbDatReq(Session s, String my, JsonObject b) {
		String[] senders = s(b, "senderSeq").isEmpty() ? new String[] {my} : s(b, "senderSeq").split(",");
		String[] seqs = s(b, "msgSeq").split(",");
		JsonArray detail = new JsonArray();
		for (int i = 0; i < seqs.length; i++) {
			String sender = senders[Math.min(i, senders.length - 1)];
			Map<String, String> r = readersOf(s(b, "roomSeq"), sender, seqs[i]);
			if (!seqs[i].isEmpty() && !r.isEmpty()) {
				detail.add(obj("msgSeq", seqs[i], "senderSeq", sender, "receiverSeq", String.join(",", r.keySet()),
						"cbPlace", String.join(",", r.values()), "msgType", s(b, "msgType")));
			}
		}
		JsonObject body = obj("roomSeq", s(b, "roomSeq"), "msgType", s(b, "msgType"));
		body.add("detail", detail);
		s.sendLine(msg("msgcbDatRep", my, body).toString());
	}

	/** msgcbDatReqLast: the largest msgSeq of the (first) sender that every other joiner of the room has read. */
	private void msgcbDatReqLast(Session s, String my, JsonObject b) {
		String room = s(b, "roomSeq");
		String sender = s(b, "senderSeq").isEmpty() ? my : s(b, "senderSeq").split(",")[0];
		long last = Long.MAX_VALUE;
		for (String j : joiners(room)) {
			if (!j.equals(sender)) {
				last = Math.min(last, st.readUpTo.getOrDefault(room + "|" + sender + "|" + j, -1L));
			}
		}
		if (last >= 0 && last < Long.MAX_VALUE) {
			s.sendLine(msg("msgcbDatRepLast", my, obj("roomSeq", room, "sendMsgSeq", String.valueOf(last), "msgType", s(b, "msgType"))).toString());
		}
	}

	/** withTalkIn: the invitation, dated here, to every joiner old and new; withTalkInResponse to the inviter. */
	private void withTalkIn(Session s, String my, JsonObject b) {
		String date = State.now();
		JsonObject body = b.deepCopy();
		body.addProperty("sendDate", date);
		body.addProperty("fromAccountSeq", my);
		Set<String> js = st.rooms.computeIfAbsent(s(b, "roomSeq"), k -> new LinkedHashSet<>());
		js.add(my);
		for (String to : (s(b, "oldJoinersSeq") + "," + s(b, "newJoinersSeq")).split(",")) {
			if (!to.isEmpty()) {
				js.add(to);
				if (!to.equals(my)) {
					deliver(to, msg("withTalkIn", to, body), null);
				}
			}
		}
		joinGroup(s(b, "roomSeq"));
		s.sendLine(msg("withTalkInResponse", my, obj("roomSeq", s(b, "roomSeq"), "newJoinersName", s(b, "newJoinersName"),
				"newJoinersSeq", s(b, "newJoinersSeq"), "oldJoinersSeq", s(b, "oldJoinersSeq"), "inviteTime", date)).toString());
	}

	/** A group room's joiners keep the PIK each had when he joined it (made it, was invited). */
	private void joinGroup(String room) {
		Map<String, String> piks = st.groupPiks.computeIfAbsent(room, k -> new LinkedHashMap<>());
		for (String j : joiners(room)) {
			State.Account a = st.bySeq(j);
			if (a != null) {
				piks.putIfAbsent(j, a.pik);
			}
		}
	}

	/**
	 * The account's link goes through another PIK than before (was): in each group room where that
	 * makes it in or out, withTalkGroupRoomInOut (msgKind IN or OUT) to the other joiners, queued in
	 * talkGroupRoomMsgList for those offline.
	 */
	private void groupPlaceChanged(State.Account a, String was) {
		String date = State.now();
		for (Map.Entry<String, Map<String, String>> room : st.groupPiks.entrySet()) {
			String joined = room.getValue().get(a.seq);
			if (joined == null || joined.equals(was) == joined.equals(a.pik)) {
				continue;
			}
			for (String to : joiners(room.getKey())) {
				if (to.equals(a.seq)) {
					continue;
				}
				List<String> others = new ArrayList<>(joiners(room.getKey()));
				others.remove(to);
				JsonObject detail = obj("roomSeq", room.getKey(), "date", date, "msgKind", joined.equals(a.pik) ? "IN" : "OUT",
						"groupUser", String.join(",", others), "join", "Y");
				if (st.online.containsKey(to)) {
					JsonObject body = obj("senderSeq", a.seq, "receiverSeq", to);
					body.add("detail", new JsonArray());
					body.getAsJsonArray("detail").add(detail);
					deliver(to, msg("withTalkGroupRoomInOut", to, body), null);
				} else {
					// the list in notReceiveData's answer holds each one flat
					detail.addProperty("senderSeq", a.seq);
					detail.addProperty("receiverSeq", to);
					st.queue(to, "talkGroupRoomMsgList", msg("withTalkGroupRoomInOut", to, detail));
				}
			}
		}
	}

	/** "1|2|.." (or with the separator given) for a message with fileCount files. */
	private static String fileNums(JsonObject m, String sep) {
		StringBuilder nums = new StringBuilder("1");
		for (int i = 2; i <= Math.max(1, (int) num(s(m, "fileCount"))); i++) {
			nums.append(sep).append(i);
		}
		return nums.toString();
	}

	/**
	 * msgFileRequest: the file of a taken message. A video asked for as thumbnail (isVideoThumb Y) is
	 * answered with the kind WFMD_T, asked for itself (N) with msgVideoFileResponse.
	 */
	private void msgFileRequest(Session s, String my, JsonObject b) {
		JsonObject m = st.messages.get(s(b, "senderSeq") + "|" + s(b, "sendMsgSeq"));
		if (m == null || s(m, "fileKey").isEmpty()) {
			return;
		}
		String kind = s(m, "fileKind");
		boolean video = "WFMD".equals(kind) && "N".equals(s(b, "isVideoThumb"));
		if ("WFMD".equals(kind) && !video) {
			kind = "WFMD_T";
		}
		s.sendLine(msg(video ? "msgVideoFileResponse" : "msgFileResponse", my, obj("senderSeq", s(b, "senderSeq"), "sendMsgSeq", s(b, "sendMsgSeq"),
				"sendRoomSeq", s(b, "sendRoomSeq"), "fileName", s(m, "fileName"), "fileKind", kind, "msgType", s(b, "msgType"), "status", "",
				"fileNum", fileNums(m, "|"), "satelliteStatus", "")).toString());
	}

	/** withPOPReply: kept, withPOPReplyResponse to the replier, the reply to each addressee (offline ones in popReplyDataList). */
	private void withPOPReply(Session s, State.Account me, JsonObject b) {
		JsonObject body = b.deepCopy();
		if (s(b, "replyDate").isEmpty()) {
			body.addProperty("replyDate", State.now());
		}
		body.addProperty("replyAccountSeq", me.seq);
		st.replies.put(s(b, "msgSeq") + "|" + s(b, "replySeq"), body);
		s.sendLine(msg("withPOPReplyResponse", me.seq, obj("msgSeq", s(b, "msgSeq"), "replySeq", s(b, "replySeq"), "replyAccountSeq", me.seq,
				"replyDate", s(body, "replyDate"))).toString());
		for (String to : s(b, "toAccountSeq").split(",")) {
			State.Account r = st.bySeq(to);
			if (r != null && !to.equals(me.seq) && !r.blocked.contains(me.seq)) {
				deliver(to, msg("withPOPReply", to, body), "popReplyDataList");
			}
		}
	}

	private void addFriend(Session s, State.Account me, JsonObject b) {
		String friendId = s(b, "friendID");
		s.sendLine(msg("addFriend", me.seq, obj("accountSeq", me.seq, "friendID", friendId)).toString());
		State.Account f = st.byId(friendId);
		if (f == null || f.exited || f == me) {
			s.sendLine(msg("addFriendNoId", me.seq, obj("requestId", friendId)).toString());
			return;
		}
		me.friends.add(f.seq);
		s.sendLine(msg("addFriendResult", me.seq, obj("friendSeq", f.seq, "friendID", f.id, "name", f.name, "nickname", f.name, "phone", f.phone,
				"phone_nation", f.phoneNation, "profilemessage", f.profileMessage, "photo", f.photo)).toString());
	}
}
