package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.SocketWorks.msg;
import static standin.server.SocketWorks.obj;
import static standin.server.SocketWorks.s;

/**
 * Stands in for the app's server: partners and their counselors. Web works partnerData (a page of
 * the partners whose name or id holds searchText), partnerDataV2 (the matches, searchType "S", then
 * the other partners, recommended, "A"; "#####" asks for the recommended alone) and counselorData
 * (a partner's certified counselors), counselMigrate(Cancel) (handing a call over). Socket works:
 * following (addPartnerFriend, answered with the partner's partnerFollowMsg), counselor certification
 * (counselorCertification*) and counsel calls (a message toPartner rings the partner's counselors:
 * counselorCall, counselorCallActionRequest, counselorCallMigration, counselorCallComplete).
 * Called with the State locked.
 */
class PartnerWorks {

	/** A partner: its seq and the member account (personalSeq) that speaks for it. */
	static class Partner {
		String seq, personalSeq, introduce;
		/** Counselor account seq to {mgtSeq, status (2 invited, 8 accepted, 9 refused), sendDate}. */
		final Map<String, String[]> counselors = new LinkedHashMap<>();
	}

	private final State st;
	private final SocketWorks sw;

	PartnerWorks(State st, SocketWorks sw) {
		this.st = st;
		this.sw = sw;
	}

	static String web(State st, String work, Map<String, String> p) {
		// the app encodes searchText itself before the form encoding
		String text = URLDecoder.decode(p.getOrDefault("searchText", ""), StandardCharsets.UTF_8).toLowerCase();
		JsonArray arr = new JsonArray();
		List<JsonObject> hits = new ArrayList<>(), others = new ArrayList<>();
		for (Partner pa : st.partners.values()) {
			State.Account a = st.bySeq(pa.personalSeq);
			boolean hit = !text.isEmpty() && (a.name.toLowerCase().contains(text) || a.id.toLowerCase().contains(text));
			(hit ? hits : others).add(obj("partnerID", a.id, "partnerName", a.name, "personalSeq", a.seq, "partnerSeq", pa.seq,
					"profilemessage", a.profileMessage, "introduce", pa.introduce, "searchType", hit ? "S" : "A"));
		}
		switch (work) {
			case "partnerData": {
				int count = Integer.parseInt(p.getOrDefault("count", "10")), from = Math.max(Integer.parseInt(p.getOrDefault("page", "1")) - 1, 0) * count;
				hits.subList(Math.min(from, hits.size()), Math.min(from + count, hits.size())).forEach(arr::add);
				return arr.toString();
			}
			case "partnerDataV2":
				hits.forEach(arr::add);
				others.forEach(arr::add);
				return arr.toString();
			case "counselorData": {
				Partner pa = st.partners.get(p.getOrDefault("personalAccount", ""));
				for (Map.Entry<String, String[]> c : pa == null ? Map.<String, String[]>of().entrySet() : pa.counselors.entrySet()) {
					State.Account a = st.bySeq(c.getKey());
					if (c.getValue()[1].equals("8")) {
						arr.add(obj("counselorID", a.id, "counselorName", a.name, "counselorSeq", a.seq));
					}
				}
				return arr.toString();
			}
			case "counselMigrate": {
				// the call's counselor hands it over to another certified counselor of the partner: the time, or fail
				JsonObject call = st.calls.get(p.get("personalSeq") + "|" + p.get("questionSeq"));
				Partner pa = st.partners.get(p.getOrDefault("personalSeq", ""));
				String[] c = pa == null ? null : pa.counselors.get(p.getOrDefault("toCounselorSeq", ""));
				if (call == null || !s(call, "counselorSeq").equals(p.get("fromCounselorSeq")) || !s(call, "migrateTo").isEmpty() || c == null || !c[1].equals("8")) {
					return "fail";
				}
				call.addProperty("migrateTo", p.get("toCounselorSeq"));
				return State.now();
			}
			case "counselMigrateCancel": {
				// "C|time" while the handover waits (the other counselor's call screen closes; the counselor's app learns
				// status 8, the handover cancelled), "T" once taken, else "F"
				JsonObject call = st.calls.get(p.get("personalSeq") + "|" + p.get("questionSeq"));
				String to = s(call, "migrateTo");
				if (call != null && !s(call, "counselorSeq").equals(p.get("counselorSeq"))) {
					return "T";
				}
				if (call == null || to.isEmpty()) {
					return "F";
				}
				call.addProperty("migrateTo", "");
				SocketWorks.Session ts = st.online.get(to), fs = st.online.get(s(call, "counselorSeq"));
				if (ts != null) {
					ts.sendLine(msg("callMigrationCancel", to, obj("personalSeq", p.get("personalSeq"), "questionSeq", p.get("questionSeq"))).toString());
				}
				if (fs != null) {
					fs.sendLine(callStatus(s(call, "counselorSeq"), p.get("personalSeq"), p.get("questionSeq"), call, "8").toString());
				}
				return "C|" + State.now();
			}
			default:
				return null;
		}
	}

	/** The certifications the account has accepted, as login's counselorList gives them. */
	static JsonArray counselorList(State st, State.Account me) {
		JsonArray arr = new JsonArray();
		for (Partner pa : me == null ? List.<Partner>of() : st.partners.values()) {
			String[] c = pa.counselors.get(me.seq);
			if (c != null && c[1].equals("8")) {
				arr.add(certification(st, pa, me, c));
			}
		}
		return arr;
	}

	private static JsonObject certification(State st, Partner pa, State.Account me, String[] c) {
		State.Account a = st.bySeq(pa.personalSeq);
		return obj("partnerSeq", pa.seq, "partnerId", a.id, "partnerName", a.name, "personalSeq", a.seq, "pictureKey", a.photo, "mgtSeq", c[0],
				"counselorAccountSeq", me.seq, "counselorId", me.id, "counselorName", me.name, "sendDate", c[2]);
	}

	/**
	 * The calls of the partners the account counsels for, as notReceiveData's callCounselorDataList
	 * gives them (the app's call log is replaced by it): its own (1 in progress, 6 being handed over,
	 * 3 done), those ringing that it has not refused (5) and those handed over to it (7).
	 */
	static JsonArray counselorCalls(State st, State.Account me) {
		JsonArray arr = new JsonArray();
		for (Map.Entry<String, JsonObject> e : st.calls.entrySet()) {
			JsonObject call = e.getValue(), m = st.messages.get(s(call, "msgKey"));
			String[] key = e.getKey().split("\\|");
			String[] c = st.partners.get(key[0]).counselors.get(me.seq);
			String mine = !s(call, "status").isEmpty() ? s(call, "status") : s(call, "migrateTo").isEmpty() ? "1" : "6";
			String status = s(call, "counselorSeq").equals(me.seq) ? mine : s(call, "counselorSeq").isEmpty() && !s(call, "refused").contains("," + me.seq + ",") ? "5"
					: s(call, "migrateTo").equals(me.seq) ? "7" : "";
			if (c != null && c[1].equals("8") && !status.isEmpty()) {
				State.Account caller = st.bySeq(s(call, "callerSeq"));
				arr.add(obj("personalSeq", key[0], "questionSeq", key[1], "startDate", s(m, "sendDate"), "status", status, "senderName", caller.name,
						"senderId", caller.id, "content", s(m, "message"), "roomSeq", s(call, "roomSeq")));
			}
		}
		return arr;
	}

	/**
	 * login's oldCounselMessageList: the messages of the counsels the account has in progress, from
	 * each call's first message on, the caller's and its own in the call's room (status 03 for one it read).
	 */
	static JsonArray oldCounselMessages(State st, State.Account me) {
		JsonArray arr = new JsonArray();
		for (JsonObject call : me == null ? List.<JsonObject>of() : st.calls.values()) {
			if (!s(call, "counselorSeq").equals(me.seq) || !s(call, "status").isEmpty()) {
				continue;
			}
			String caller = s(call, "callerSeq");
			boolean on = false;
			for (Map.Entry<String, JsonObject> e : st.messages.entrySet()) {
				JsonObject m = e.getValue();
				String from = s(m, "fromAccountSeq");
				on |= e.getKey().equals(s(call, "msgKey"));
				if (on && s(m, "roomSeq").equals(s(call, "roomSeq")) && (from.equals(caller) || from.equals(me.seq))) {
					arr.add(obj("msgSeq", s(m, "msgSeq"), "isFile", s(m, "isFile"), "fileKind", s(m, "fileKind"), "fileName", s(m, "fileName"),
							"status", st.readers.getOrDefault(e.getKey(), Map.of()).containsKey(me.seq) ? "03" : "01", "senderName", st.bySeq(from).name,
							"originSenderName", "", "latitude", s(m, "latitude"), "longitude", s(m, "longitude"), "msgBody", s(m, "message"),
							"roomSeq", s(m, "roomSeq"), "sendDate", s(m, "sendDate"), "senderSeq", from, "sendPlace", s(m, "sendPlace"),
							"receiveSeq", from.equals(me.seq) ? caller : me.seq));
				}
			}
		}
		return arr;
	}

	/** The partner asks the account to be its counselor; returns the mgtSeq. */
	String invite(Partner pa, State.Account me) {
		String[] c = {st.nextSeq(), "2", State.now()};
		pa.counselors.put(me.seq, c);
		sw.deliver(me.seq, msg("counselorCertification", me.seq, certification(st, pa, me, c)), null);
		return c[0];
	}

	private Partner bySeq(String partnerSeq) {
		for (Partner pa : st.partners.values()) {
			if (pa.seq.equals(partnerSeq)) {
				return pa;
			}
		}
		return null;
	}

	/**
	 * A message toPartner to a partner's account rings each of its counselors; while a counselor has
	 * the call, the caller's messages go on to that counselor, in a counsel room (kind "C").
	 */
	void call(State.Account me, JsonObject b) {
		for (String to : s(b, "toAccountSeq").split(",")) {
			Partner pa = st.partners.get(to);
			if (pa == null || !"Y".equals(s(b, "toPartner"))) {
				continue;
			}
			JsonObject open = null;
			for (Map.Entry<String, JsonObject> e : st.calls.entrySet()) {
				if (e.getKey().startsWith(to + "|") && s(e.getValue(), "roomSeq").equals(s(b, "roomSeq")) && s(e.getValue(), "callerSeq").equals(me.seq)
						&& s(e.getValue(), "status").isEmpty()) {
					open = e.getValue();
				}
			}
			if (open != null) {
				if (!s(open, "counselorSeq").isEmpty()) {
					toCounselor(open, me.seq + "|" + s(b, "msgSeq"));
				}
				continue;
			}
			String questionSeq = st.nextSeq();
			st.calls.put(to + "|" + questionSeq, obj("roomSeq", s(b, "roomSeq"), "callerSeq", me.seq, "counselorSeq", "", "migrateTo", "",
					"msgKey", me.seq + "|" + s(b, "msgSeq")));
			for (Map.Entry<String, String[]> c : pa.counselors.entrySet()) {
				if (c.getValue()[1].equals("8")) {
					sw.deliver(c.getKey(), msg("counselorCall", c.getKey(), ring(to, questionSeq, "N")), null);
				}
			}
		}
	}

	/** counselorCall: callType "N" for a new call, "M" for one handed over. */
	private JsonObject ring(String personalSeq, String questionSeq, String callType) {
		JsonObject call = st.calls.get(personalSeq + "|" + questionSeq), m = st.messages.get(s(call, "msgKey"));
		State.Account caller = st.bySeq(s(call, "callerSeq"));
		return obj("personalSeq", personalSeq, "questionSeq", questionSeq, "callType", callType, "senderId", caller.id, "senderName", caller.name,
				"content", s(m, "message"), "callDate", State.now(), "fileKind", s(m, "fileKind"));
	}

	/** callStatusReceive: a call's new status for its counselor. */
	private static JsonObject callStatus(String to, String personalSeq, String questionSeq, JsonObject call, String callType) {
		return msg("callStatusReceive", to, obj("personalSeq", personalSeq, "questionSeq", questionSeq, "roomSeq", s(call, "roomSeq"), "callType", callType));
	}

	/** One of the caller's messages, to the counselor who has the call, in the counsel room (the caller's room seq). */
	private void toCounselor(JsonObject call, String msgKey) {
		String c = s(call, "counselorSeq");
		JsonObject m = st.messages.get(msgKey).deepCopy();
		m.addProperty("roomKind", "C");
		m.addProperty("toAccountSeq", c);
		sw.deliver(c, msg("message", c, m), "talkList");
	}

	/** False for a work it does not know. */
	boolean handle(SocketWorks.Session s, State.Account me, String work, JsonObject b) {
		String my = me.seq;
		switch (work) {
			case "addPartnerFriend": {
				// friendID carries the partner's personalSeq; the partner greets the new follower
				Partner pa = st.partners.get(s(b, "friendID"));
				if (pa != null) {
					State.Account a = st.bySeq(pa.personalSeq);
					me.friends.add(a.seq);
					s.sendLine(msg("partnerFollowMsg", my, obj("seq", st.nextSeq(), "senderSeq", a.seq, "senderID", a.id, "senderName", a.name,
							"introduce", pa.introduce, "receiverSeq", my, "sendDate", State.now())).toString());
				}
				return true;
			}
			case "partnerFollowMsgCallBack":
			case "partnerFollowMsgAccept":
			case "counselorCertificationResponse":
				return true;
			case "counselorCertificationResult":
			case "counselorCertificationConfirm": {
				Partner pa = bySeq(s(b, "partnerSeq"));
				String[] c = pa == null ? null : pa.counselors.get(my);
				boolean mine = c != null && c[0].equals(s(b, "mgtSeq"));
				if (work.equals("counselorCertificationResult")) {
					if (mine && (s(b, "result").equals("8") || s(b, "result").equals("9"))) {
						c[1] = s(b, "result");
					}
					s.sendLine(msg("counselorCertificationResultResponse", my, obj("partnerSeq", s(b, "partnerSeq"), "mgtSeq", s(b, "mgtSeq"))).toString());
				} else {
					s.sendLine(msg("counselorCertificationConfirmResponse", my, obj("partnerSeq", s(b, "partnerSeq"), "mgtSeq", s(b, "mgtSeq"),
							"confirmYN", mine && !c[1].equals("2") ? "Y" : "N")).toString());
				}
				return true;
			}
			case "counselorCallActionRequest": {
				// "A" takes the call, unless another counselor has, or it is handed over to another: every counselor of the
				// partner learns who took it, the counselor it was handed over from that it is gone; "P" answers a call gone
				String key = s(b, "personalSeq") + "|" + s(b, "questionSeq");
				JsonObject call = st.calls.get(key);
				String from = s(call, "counselorSeq"), to = s(call, "migrateTo");
				boolean take = call != null && s(b, "actionType").equals("A") && (to.isEmpty() ? from.isEmpty() : to.equals(my));
				if (call != null && s(b, "actionType").equals("C")) {
					call.addProperty("refused", (s(call, "refused").isEmpty() ? "," : s(call, "refused")) + my + ",");
				}
				s.sendLine(msg("counselorCallActionResponse", my, obj("personalSeq", s(b, "personalSeq"), "questionSeq", s(b, "questionSeq"),
						"roomSeq", s(call, "roomSeq"), "resultType", take || !s(b, "actionType").equals("A") ? s(b, "actionType") : "P")).toString());
				if (take) {
					call.addProperty("counselorSeq", my);
					call.addProperty("migrateTo", "");
					if (!to.isEmpty()) {
						sw.deliver(from, msg("counselorCallMigrationAcceptDelivery", from, obj("personalSeq", s(b, "personalSeq"), "questionSeq", s(b, "questionSeq"))), null);
					}
					for (String c : st.partners.get(s(b, "personalSeq")).counselors.keySet()) {
						sw.deliver(c, msg("counselorCallAcceptDelivery", my, obj("personalSeq", s(b, "personalSeq"), "questionSeq", s(b, "questionSeq"),
								"roomSeq", s(call, "roomSeq"))), null);
					}
					toCounselor(call, s(call, "msgKey"));
				}
				return true;
			}
			case "counselorCallMigration":
			case "counselorCallComplete": {
				// the counselor who has the call hands it over (ringing the counselor counselMigrate chose) or ends it;
				// callStatusReceive tells the counselor's app the call's new status: 6 handing over, 3 complete
				String key = s(b, "personalSeq") + "|" + s(b, "questionSeq");
				JsonObject call = st.calls.get(key);
				boolean migrate = work.equals("counselorCallMigration");
				if (call == null || !s(call, "counselorSeq").equals(my) || migrate && s(call, "migrateTo").isEmpty()) {
					return true;
				}
				if (migrate) {
					sw.deliver(s(call, "migrateTo"), msg("counselorCall", s(call, "migrateTo"), ring(s(b, "personalSeq"), s(b, "questionSeq"), "M")), null);
				} else {
					// kept as done, for the counselor's list of calls; the caller's room says so too
					call.addProperty("status", "3");
					sw.deliver(s(call, "callerSeq"), callStatus(s(call, "callerSeq"), s(b, "personalSeq"), s(b, "questionSeq"), call, "3"), null);
				}
				s.sendLine(callStatus(my, s(b, "personalSeq"), s(b, "questionSeq"), call, migrate ? "6" : "3").toString());
				return true;
			}
			default:
				return false;
		}
	}
}
