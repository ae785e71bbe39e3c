package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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

	SocketWorks(State st) {
		this.st = st;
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
					State.Account f = st.bySeq(friendSeq.isEmpty() ? my : friendSeq);
					if (f != null) {
						profiles.add(st.profile(f, me));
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
				case "fileSyncRequest":
				case "fileSyncComplete":
				case "fileSyncAbnormal":
				case "friendStatusSync":
					// nothing to answer: the server has no file to ask for and keeps no read state
					return;
				case "modify":
					me.birth = s(b, "birth");
					me.gender = s(b, "gender");
					me.language = s(b, "language");
					me.phone = s(b, "phone");
					me.phoneNation = s(b, "phoneNation");
					s.sendLine(msg("modify", my, new JsonObject()).toString());
					return;
				case "modifyPassword":
					me.password = s(b, "password");
					s.sendLine(msg("modifyPassword", my, new JsonObject()).toString());
					return;
				case "boardRequest": {
					// the boards the state holds of that type; boardNum asks for one of them
					JsonArray lists = new JsonArray();
					for (JsonObject board : st.boards) {
						if (s(board, "boardType").equals(s(b, "boardType"))) {
							if (s(board, "boardNum").equals(s(b, "boardNum"))) {
								s.sendLine(msg("boardResponse", my, board).toString());
								return;
							}
							lists.add(board);
						}
					}
					JsonObject body = obj("boardType", s(b, "boardType"));
					body.add("lists", lists);
					s.sendLine(msg("boardResponseList", my, body).toString());
					return;
				}
				case "userPoint":
					s.sendLine(msg("userPoint", my, obj("point", String.valueOf(me.point), "pointDate", State.now())).toString());
					return;
				case "exitRequest":
					me.exited = true;
					me.token = "";
					s.sendLine(msg("exitResponse", my, obj("result", "ok")).toString());
					return;
				case "connectionCheck":
					s.sendLine(msg("connectionCheck", my, obj("isConnection", "true")).toString());
					return;
				case "sosReceiver":
					me.sosReceivers.clear();
					for (String r : s(b, "receiverSeq").split(",")) {
						if (!r.isEmpty()) {
							me.sosReceivers.add(r);
						}
					}
					return;
				default:
					System.err.println("standin: no socket work " + work);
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
		s.sendLine(msg("PIKInfo", a.seq, obj("pik", "PIK0", "pikPlace", "SHORE", "pikPlaceName", "SHORE", "maxMsgSeq", String.valueOf(a.maxMsgSeq),
				"mpsDataYN", "N", "blackListKey", "", "blackListMessage", "", "freeCouponYN", "N")).toString());
	}

	/**
	 * Takes a chat or post message: messageR to the sender, the message to each recipient online,
	 * and the rest queued for notReceiveData.
	 */
	private void message(Session s, State.Account me, JsonObject b) {
		String sendDate = State.now();
		String serverMsgSeq = st.nextSeq();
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
		body.addProperty("sendDate", sendDate);
		body.addProperty("sendPlace", "SHORE");
		body.addProperty("fromAccountSeq", me.seq);
		body.addProperty("status", "");
		st.messages.put(me.seq + "|" + s(b, "msgSeq"), body);
		s.sendLine(msg("messageR", me.seq, obj("msgSeq", s(b, "msgSeq"), "roomSeq", s(b, "roomSeq"), "sendDate", sendDate, "sendPlace", "SHORE",
				"msgType", msgType, "result", "SUCCESS", "serverMsgSeq", serverMsgSeq, "percent", "0")).toString());
		for (String to : s(b, "toAccountSeq").split(",")) {
			State.Account r = st.bySeq(to);
			if (r == null || to.equals(me.seq) || r.blocked.contains(me.seq)) {
				continue;
			}
			deliver(to, msg("message", to, body), "WithPop".equals(msgType) ? "popList" : "talkList");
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
