package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

import static standin.server.SocketWorks.msg;
import static standin.server.SocketWorks.obj;
import static standin.server.SocketWorks.s;

/**
 * Stands in for the app's server: the main-socket works beside chat and posts (friends, SOS, SMS,
 * location share, GPS, billing check, reports, usage, version), every answer computed from the
 * State. Billing answers unpaid. Called with the State locked.
 */
class MoreWorks {

	private final State st;
	private final SocketWorks sw;

	MoreWorks(State st, SocketWorks sw) {
		this.st = st;
		this.sw = sw;
	}

	/** False for a work it does not know. */
	boolean handle(SocketWorks.Session s, State.Account me, String work, JsonObject h, JsonObject b) {
		String my = me.seq;
		switch (work) {
			case "friendStatusSync": {
				String f = s(b, "friendSeq");
				me.hidden.remove(f);
				me.blocked.remove(f);
				if (s(b, "status").equals("2")) {
					me.hidden.add(f);
				} else if (s(b, "status").equals("3")) {
					me.blocked.add(f);
				}
				// a friend (1), or a member the app holds without being friends (5), is listed from then on with that status
				if (st.bySeq(f) != null && s(b, "status").equals("1")) {
					me.friends.add(f);
				} else if (st.bySeq(f) != null && s(b, "status").equals("5")) {
					me.before.add(f);
				}
				me.nicknames.put(f, s(b, "nickname"));
				me.favorites.put(f, s(b, "favorite"));
				return true;
			}
			case "addFriendByPhoneNumberRequest": {
				for (State.Account a : st.accounts.values()) {
					if (a != me && !a.exited && inPhones(s(b, "phoneNumber"), a)) {
						me.friends.add(a.seq);
					}
				}
				s.sendLine(msg("AddFriendByPhoneNumberResponse", my, new JsonObject()).toString());
				return true;
			}
			case "recommendFriendRequest": {
				// members in the contacts who are not friends yet
				JsonArray infos = new JsonArray();
				for (State.Account a : st.accounts.values()) {
					if (a != me && !a.exited && !me.friends.contains(a.seq) && inPhones(s(b, "phoneNumbers"), a)) {
						infos.add(obj("friendSeq", a.seq, "friendID", a.id, "name", a.name, "nickname", a.name, "phone", a.phone,
								"phone_nation", a.phoneNation, "profilemessage", a.profileMessage, "photo", a.photo));
					}
				}
				JsonObject body = new JsonObject();
				body.add("friendsInfo", infos);
				s.sendLine(msg("recommendFriendResponse", my, body).toString());
				return true;
			}
			case "inviteFriendRequest": {
				// the contacts that are no member: those to invite
				StringBuilder out = new StringBuilder();
				for (String p : s(b, "phoneNumbers").split("\\|")) {
					boolean member = false;
					for (State.Account a : st.accounts.values()) {
						member |= !a.exited && inPhones(p, a);
					}
					if (!p.isEmpty() && !member) {
						out.append(out.length() == 0 ? "" : "|").append(p);
					}
				}
				s.sendLine(msg("inviteFriendResponse", my, obj("phoneNumbers", out.toString())).toString());
				return true;
			}
			case "oldFriendRequest": {
				// the app asks again after each friend: the next friend, the last with isLast Y; past the last, isLast E (the sync ends)
				java.util.List<String> listed = me.listed();
				if (me.oldFriendsSent >= listed.size()) {
					me.oldFriendsSent = 0;
					s.sendLine(msg("oldFriendResponse", my, obj("isLast", "E")).toString());
					return true;
				}
				String f = listed.get(me.oldFriendsSent++);
				State.Account a = st.bySeq(f);
				JsonObject p = st.profile(a, me);
				String share = s(p, "locationShare").equals("SHARE") ? "Y" : "N";
				s.sendLine(msg("oldFriendResponse", my, obj("friendSeq", a.seq, "friendID", a.id, "nickname", me.nicknames.getOrDefault(f, a.name),
						"name", a.name, "phone", a.phone, "phone_nation", a.phoneNation, "profilemessage", a.profileMessage, "photo", a.photo,
						"status", me.friendStatus(f), "favorite", me.favorites.getOrDefault(f, "N"),
						"locationShare", share, "isPartner", s(p, "isPartner"), "isLast", me.oldFriendsSent == listed.size() ? "Y" : "N",
						"locationView", share)).toString());
				return true;
			}
			case "boundaryFriendRequest": {
				// the friends in the same boundary: those online on the same link (aboard the same vessel, or ashore)
				StringBuilder same = new StringBuilder();
				for (String f : s(b, "friendSeqs").split(",")) {
					if (st.online.containsKey(f) && st.bySeq(f).pik.equals(me.pik)) {
						same.append(same.length() == 0 ? "" : ",").append(f);
					}
				}
				s.sendLine(msg("boundaryFriendResponse", my, obj("place", State.placeName(me), "friendSeqs", same.toString(), "pik", me.pik, "date", State.now())).toString());
				return true;
			}
			case "sosSend":
				sosSend(s, me, b);
				return true;
			case "smsSend": {
				JsonObject sms = b.deepCopy();
				sms.addProperty("date", State.now());
				me.sms.put(s(b, "num"), sms);
				s.sendLine(msg("smsSendResponse", my, obj("num", s(b, "num"), "date", s(sms, "date"))).toString());
				return true;
			}
			case "smsSendConfirm": {
				String date = me.sms.containsKey(s(b, "num")) ? s(me.sms.get(s(b, "num")), "date") : null;
				s.sendLine(msg("smsSendConfirmResponse", my, obj("num", s(b, "num"), "status", date == null ? "FAIL" : "DONE", "date", date == null ? "" : date)).toString());
				return true;
			}
			case "friendLocationShareMsg": {
				// a request to share: to the friend as a REQ message, friendLocationShareMsgResponse to the asker
				String to = s(b, "receiveSeq");
				me.locationShareWith = to;
				sw.deliver(to, msg(work, to, obj("fromAccountSeq", my, "receiveSeq", to, "fromAccountId", me.id, "fromAccountName", me.name,
						"sendDate", State.now(), "sendPlace", me.place, "requestDiv", "REQ", "status", "")), null);
				s.sendLine(msg("friendLocationShareMsgResponse", my, obj("receiveSeq", to)).toString());
				return true;
			}
			case "friendLocationShareRequest": {
				// the friend's yes: forwarded to the asker as a response message, friendLocationShareResponse to the friend
				String to = s(b, "friendSeq");
				me.locationShareWith = to;
				sw.deliver(to, msg(work, to, obj("fromAccountSeq", my, "receiveSeq", to, "fromAccountId", me.id, "fromAccountName", me.name,
						"sendDate", State.now(), "sendPlace", me.place, "requestDiv", "", "status", "")), null);
				s.sendLine(msg("friendLocationShareResponse", my, obj("friendSeq", to)).toString());
				return true;
			}
			case "friendLocationShareCancel": {
				String to = s(b, "friendSeq");
				me.locationShareWith = "";
				State.Account f = st.bySeq(to);
				if (f != null && my.equals(f.locationShareWith)) {
					f.locationShareWith = "";
				}
				sw.deliver(to, msg(work, to, obj("accountSeq", my, "friendSeq", to)), null);
				s.sendLine(msg("friendLocationShareCancelResponse", my, obj("accountSeq", my, "friendSeq", to)).toString());
				return true;
			}
			case "gpsLocationInfoSend": {
				long gap = 0;
				try {
					gap = Long.parseLong(s(b, "timegap"));
				} catch (NumberFormatException e) {
					// no gap: taken now
				}
				me.gps.add(obj("latitude", s(b, "latitude"), "longitude", s(b, "longitude"),
						"date", State.at(System.currentTimeMillis() - gap * 1000)));
				return true;
			}
			case "vesselGPSRequest":
			case "vesselHelperRequest": {
				// the friend's reported positions and safety files; no voyage plans are kept here
				State.Account f = st.bySeq(s(b, "friendSeq"));
				JsonObject body = obj("friendSeq", s(b, "friendSeq"));
				body.add("gpsDetail", f == null ? new JsonArray() : f.gps.deepCopy());
				if (work.equals("vesselHelperRequest")) {
					body.add("naviDetail", new JsonArray());
					body.add("safetyDetail", f == null ? new JsonArray() : f.safety.deepCopy());
				}
				s.sendLine(msg(work.replace("Request", "Response"), my, body).toString());
				return true;
			}
			case "vesselSafetyRequest": {
				// the file's size 0 when the friend's vessel holds no such file
				State.Account f = st.bySeq(s(b, "friendSeq"));
				JsonObject file = new JsonObject();
				for (JsonElement e : f == null ? new JsonArray() : f.safety) {
					if (s(e.getAsJsonObject(), "fileNum").equals(s(b, "fileNum"))) {
						file = e.getAsJsonObject();
					}
				}
				byte[] data = file.size() == 0 ? null : st.files.get("safety|" + s(b, "fileNum"));
				s.sendLine(msg("vesselSafetyResponse", my, obj("fileNum", s(b, "fileNum"), "fileName", s(file, "fileName"), "filePath", "",
						"createDate", s(file, "createDate"), "fileSize", String.valueOf(data == null ? 0 : data.length),
						"saveFileName", data == null ? "" : s(b, "fileNum") + "_" + s(file, "fileName"))).toString());
				return true;
			}
			case "billingCheckRequest":
				// unpaid: nothing in use
				s.sendLine(msg("billingCheckResponse", my, obj("useYN", "N", "productDiv", s(b, "productDiv"), "subscriptionDiv", "N",
						"finishDate", "", "saleDate", "")).toString());
				return true;
			case "bugReport":
				s.sendLine(msg("bugReportReceive", my, obj("seq", s(b, "seq"))).toString());
				return true;
			case "clauseInfoRequest":
				// the server keeps no terms of its own, so there is no clauseInfoResponse to send
				return true;
			case "selfDiagnosis": {
				// the stand-in answers for the set-top box: its own disk's sizes
				File disk = new File(".");
				s.sendLine(msg(work, my, obj("kind", s(b, "kind"), "totalSize", String.valueOf(disk.getTotalSpace()),
						"freeSize", String.valueOf(disk.getUsableSpace()))).toString());
				return true;
			}
			case "usageRequest":
			case "usageLocalRequest":
			case "volumeDataRequest": {
				// the satellite transmissions in that month of the account's vessel with that pik (ashore, with none given: PIK0, no vessel)
				JsonObject body = obj("pik", s(b, "vesselPik").isEmpty() ? "PIK0" : s(b, "vesselPik"));
				JsonArray usage = new JsonArray();
				for (JsonElement v : me.vessels) {
					for (JsonElement u : s(v.getAsJsonObject(), "pik").equals(s(body, "pik")) ? v.getAsJsonObject().getAsJsonArray("satelliteUsage") : new JsonArray()) {
						if (s(u.getAsJsonObject(), "date").startsWith(s(b, "year") + "-" + s(b, "month"))) {
							usage.add(u);
						}
					}
				}
				body.add("satelliteUsage", usage);
				s.sendLine(msg(work.equals("volumeDataRequest") ? "volumeDataResponse" : "usageResponse", my, body).toString());
				return true;
			}
			case "versionRequest":
				s.sendLine(msg("versionResponse", my, obj("version", st.appVersion)).toString());
				return true;
			default:
				return false;
		}
	}

	/** sosSend: sosRcv to each receiver (the listed ones, else the account's), queued in sosDataList when offline. */
	private void sosSend(SocketWorks.Session s, State.Account me, JsonObject b) {
		if (s(b, "senderStatus").equals("3")) {
			return; // log only
		}
		String sosSeq = st.nextSeq();
		String list = s(b, "sosReceiver").isEmpty() ? String.join(",", me.sosReceivers) : s(b, "sosReceiver");
		String text = s(b, "msgBody").isEmpty() ? "SOS " + me.name + " (" + me.id + ")" : s(b, "msgBody");
		for (String r : list.split(",")) {
			if (st.bySeq(r) != null && !r.equals(me.seq)) {
				sw.deliver(r, msg("sosRcv", r, obj("senderSeq", me.seq, "sosSeq", sosSeq, "recSeq", r, "senderName", me.name, "sendDate", State.now(),
						"sendPlace", me.place, "latitude", s(b, "latitude"), "longitude", s(b, "longitude"), "msgBody", text, "activeYN", "Y")), "sosDataList");
			}
		}
	}

	/** Whether one of the "|"-joined numbers is the account's phone, compared without separators, country code or leading zeros. */
	static boolean inPhones(String phones, State.Account a) {
		String mine = national(a.phone, a.phoneNation);
		for (String p : phones.split("\\|")) {
			if (mine.length() >= 6 && mine.equals(national(p, a.phoneNation))) {
				return true;
			}
		}
		return false;
	}

	private static String national(String number, String nation) {
		String d = number.replaceAll("\\D", "");
		String n = nation.replaceAll("\\D", "");
		if (!n.isEmpty() && number.trim().matches("^(\\+|00).*") && d.replaceFirst("^00", "").startsWith(n)) {
			d = d.replaceFirst("^00", "").substring(n.length());
		}
		return d.replaceFirst("^0+", "");
	}
}
