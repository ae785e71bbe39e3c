package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import static standin.server.SocketWorks.msg;
import static standin.server.SocketWorks.obj;

/**
 * Stands in for the app's server: the works of the HTTP web service. Each POST carries the
 * form-encoded params (work=..&..); the answer is the JSON text (a bare array for
 * friendRequestAll and MayBeFriendList, "ok" and eight characters for memberCode), computed from
 * the State. An unknown work answers null (404).
 */
class WebWorks {

	private final State st;
	WebWorks(State st) {
		this.st = st;
	}

	String handle(Map<String, String> p) {
		String work = p.getOrDefault("work", "");
		String my = p.getOrDefault("accountSeq", "");
		synchronized (st) {
			State.Account me = st.bySeq(my);
			switch (work) {
				case "prevLoginCheck": {
					State.Account a = loginAccount(p);
					boolean elsewhere = a != null && (social(p) || a.password.equals(p.get("password"))) && st.online.containsKey(a.seq)
							&& !a.machineKey.equals(p.getOrDefault("machineKey", ""));
					return msg(work, "", obj("loginResult", elsewhere ? "prevLogin" : "ok", "appName", "")).toString();
				}
				case "login":
					return login(p);
				case "notReceiveData": {
					JsonObject body = new JsonObject();
					if (me != null) {
						for (Map.Entry<String, JsonArray> e : me.offline.entrySet()) {
							body.add(e.getKey(), e.getValue());
						}
						me.offline.clear();
						body.add("callCounselorDataList", PartnerWorks.counselorCalls(st, me));
					}
					return msg(work, my, body).toString();
				}
				case "memberCode":
					return me == null ? "" : "ok" + String.format("%08d", Long.parseLong(me.seq));
				case "friendRequestAll":
				case "friendRequestAllVessel": {
					JsonArray arr = new JsonArray();
					if (me != null) {
						int no = 0;
						for (String f : me.listed()) {
							arr.add(friendEntry(++no, me, st.bySeq(f)));
						}
					}
					return arr.toString();
				}
				case "refreshFriendProfile": {
					JsonArray profiles = new JsonArray();
					State.Account f = st.bySeq(p.get("friendSeq"));
					if (f != null) {
						profiles.add(st.profile(f, me));
					}
					JsonObject body = obj("workType", p.getOrDefault("workType", "ONE"));
					body.add("profiles", profiles);
					return msg("profile", my, body).toString();
				}
				case "MayBeFriendList": {
					JsonArray arr = new JsonArray();
					if (me != null) {
						Map<String, Integer> shared = new java.util.LinkedHashMap<>();
						for (String f : me.friends) {
							for (String ff : st.bySeq(f).friends) {
								if (!ff.equals(me.seq) && !me.friends.contains(ff)) {
									shared.merge(ff, 1, Integer::sum);
								}
							}
						}
						for (Map.Entry<String, Integer> e : shared.entrySet()) {
							JsonObject m = new JsonObject();
							m.add("body", obj("mayBeFriendSeq", e.getKey(), "userName", st.bySeq(e.getKey()).name, "shareCnt", String.valueOf(e.getValue())));
							arr.add(m);
						}
					}
					return arr.toString();
				}
				case "MayBeFriendWord": {
					// the friends shared with that member, by name
					StringBuilder names = new StringBuilder();
					State.Account other = st.bySeq(p.get("mayBeFriendAccount"));
					if (me != null && other != null) {
						for (String f : me.friends) {
							if (other.friends.contains(f)) {
								names.append(names.length() == 0 ? "" : ", ").append('*').append(st.bySeq(f).name).append('*');
							}
						}
					}
					return names.toString();
				}
				case "exitRoom": {
					java.util.Set<String> js = st.rooms.get(p.getOrDefault("roomSeq", ""));
					if (js != null) {
						js.remove(my);
					}
					st.groupPiks.getOrDefault(p.getOrDefault("roomSeq", ""), new java.util.HashMap<>()).remove(my);
					return msg(work, my, obj("result", "ok")).toString();
				}
				case "serviceUseAdd":
					if (me != null) {
						me.useServices.put(p.getOrDefault("serviceCode", ""), p.getOrDefault("clientUseYN", "N"));
						me.serviceFinish.put(p.getOrDefault("serviceCode", ""), "N".equals(p.get("clientUseYN")) ? State.now() : "");
					}
					return msg(work, my, obj("result", "ok")).toString();
				case "serviceList": {
					JsonArray arr = new JsonArray();
					for (JsonObject sv : st.services) {
						JsonObject e = sv.deepCopy();
						// the account's use: Y while it uses the service; the date it stopped using it
						e.addProperty("finishDate", me == null ? "" : me.serviceFinish.getOrDefault(SocketWorks.s(sv, "serviceCode"), ""));
						e.addProperty("useYN", me == null ? "N" : me.useServices.getOrDefault(SocketWorks.s(sv, "serviceCode"), "N"));
						arr.add(e);
					}
					return arr.toString();
				}
				case "fcmTokenUpdate":
					if (me == null) {
						return msg(work, my, obj("result", "fail")).toString();
					}
					me.fcmToken = p.getOrDefault("fcmToken", "");
					return msg(work, my, obj("result", "ok")).toString();
				case "refreshFriendFromReceive":
					return msg(work, my, obj("result", "ok")).toString();
				case "productItem": {
					JsonArray arr = new JsonArray();
					st.products.forEach(arr::add);
					return arr.toString();
				}
				// billing stands in as unpaid: no purchase is verified, no carrier coupon exists; only the coupons the server's codes gave can be used
				case "purchaseRequest":
					return "fail";
				case "purchaseUse":
					return useCoupon(p.getOrDefault("saleNo", ""), p.getOrDefault("orderId", ""));
				case "ktCPNRequest":
					return "NOTEXISTCOUPON";
				case "agentCodeRequest":
					return takeCode(me, work, p.getOrDefault("agentCode", ""));
				case "freeProvision":
					return takeCode(me, work, p.getOrDefault("provisionCode", ""));
				case "MPSUsageInfo": {
					long use = me == null ? 0 : Long.parseLong(me.mpsUsage), limit = me == null ? 0 : Long.parseLong(me.mpsLimit);
					return obj("usageTotal", String.valueOf(use), "limitTotal", String.valueOf(limit), "usePercent", String.valueOf(limit == 0 ? 100 : use * 100 / limit),
							"timeStamp", String.valueOf(System.currentTimeMillis())).toString();
				}
				case "purchaseHistory":
					// unpaid: nothing bought
					return "{\"history\":[]}";
				case "couponRefresh":
					return coupons(me).toString();
				case "purchaseInfo": {
					// billing stands in as unpaid: nothing bought, nothing to use
					JsonObject body = new JsonObject();
					body.add("uses", new JsonArray());
					body.add("plist", new JsonArray());
					return body.toString();
				}
				default:
					String partner = PartnerWorks.web(st, work, p);
					if (partner == null) {
						System.err.println("standin: no web work " + work);
					}
					return partner;
			}
		}
	}

	private String login(Map<String, String> p) {
		State.Account a = loginAccount(p);
		String result = a == null ? (social(p) ? "noSocialAccount" : "noId") : a.exited ? "exitMember"
				: !social(p) && !a.password.equals(p.get("password")) ? "wrongPassword" : "ok";
		JsonObject body = obj("loginResult", result, "userID", "", "token", "", "accountSeq", "", "name", "", "phone", "", "phone_nation", "",
				"profilemessage", "", "language", "", "birth", "", "gender", "", "accountName", "", "serverTime", State.now(),
				"emailCertification", "N", "phoneCertification", "N", "prevBuyYN", "N", "agentCode", "", "msgMaxSeq", "0");
		if (result.equals("ok")) {
			SocketWorks.Session old = st.online.remove(a.seq);
			if (old != null && "Y".equals(p.get("socketDisconnect"))) {
				old.sendLine(msg("memberSocketDisconnect", a.seq, obj("machineKey", p.getOrDefault("machineKey", ""))).toString());
				old.close();
			} else if (old != null) {
				st.online.put(a.seq, old);
			}
			a.token = State.newToken();
			a.machineKey = p.getOrDefault("machineKey", "");
			a.loginTime = p.getOrDefault("loginTime", "");
			body = obj("loginResult", result, "userID", a.id, "token", a.token, "accountSeq", a.seq, "name", a.name, "phone", a.phone,
					"phone_nation", a.phoneNation, "profilemessage", a.profileMessage, "language", a.language, "birth", a.birth, "gender", a.gender,
					"accountName", a.accountName, "serverTime", State.now(), "email", a.email, "photo", a.photo,
					"emailCertification", a.certified && !a.email.isEmpty() ? "Y" : "N", "phoneCertification", a.certified ? "Y" : "N",
					"prevBuyYN", "N", "agentCode", a.agentCode, "msgMaxSeq", String.valueOf(a.maxMsgSeq));
		}
		JsonArray vessels = new JsonArray();
		for (JsonElement v : result.equals("ok") ? a.vessels : new JsonArray()) {
			vessels.add(obj("vesselName", SocketWorks.s(v.getAsJsonObject(), "vesselName"), "pik", SocketWorks.s(v.getAsJsonObject(), "pik")));
		}
		body.add("VesselData", vessels);
		body.add("oldCounselMessageList", PartnerWorks.oldCounselMessages(st, result.equals("ok") ? a : null));
		body.add("counselorList", PartnerWorks.counselorList(st, result.equals("ok") ? a : null));
		body.add("billingPrevData", coupons(result.equals("ok") ? a : null));
		return msg("login", result.equals("ok") ? a.seq : "", body).toString();
	}

	/** The coupons the account's codes gave it, none in use and none bought (no account: none); its app has them now. */
	private static JsonObject coupons(State.Account a) {
		for (JsonElement e : a == null ? new JsonArray() : a.coupons) {
			a.couponsGiven.add(SocketWorks.s(e.getAsJsonObject(), "saleNo"));
		}
		JsonObject body = new JsonObject();
		body.add("uses", a == null ? new JsonArray() : a.uses.deepCopy());
		body.add("plist", a == null ? new JsonArray() : a.coupons.deepCopy());
		return body;
	}

	/**
	 * An agent code or free-provision code the account takes: the coupon it gives goes to the
	 * account (an agent code also becomes the account's, one a member); else why not.
	 */
	private String takeCode(State.Account me, String work, String code) {
		JsonObject c = st.codes.get(code);
		boolean agent = work.equals("agentCodeRequest");
		if (me == null || c == null || !SocketWorks.s(c, "work").equals(work)) {
			return "NOTEXISTCODE";
		} else if (agent) {
			if (!me.agentCode.isEmpty()) {
				return "EXISTACCOUNT";
			}
		} else if (Long.parseLong(SocketWorks.s(c, "endDate")) < System.currentTimeMillis()) {
			return "WRONGDATE";
		} else if (c.getAsJsonArray("takers").contains(new JsonPrimitive(me.seq))) {
			return "EXISTACCOUNT";
		} else if (c.get("uses").getAsInt() <= 0) {
			return "OVERLIMIT";
		} else if (!me.agentCode.isEmpty()) {
			return "USEAGENTCODE";
		}
		String time = String.valueOf(System.currentTimeMillis()), saleNo = st.nextSeq();
		String name = SocketWorks.s(c, "productName"), term = SocketWorks.s(c, "paidTerm"), unit = SocketWorks.s(c, "paidTermUnit");
		me.coupons.add(obj("productId", "", "productDiv", "WMPS", "productName", name, "productDesc", "", "purchaseTime", time, "purchaseToken", "",
				"paidTerm", term, "paidTermUnit", unit, "orderId", code, "saleNo", saleNo, "itemType", agent ? "A" : "P"));
		if (!agent) {
			c.getAsJsonArray("takers").add(me.seq);
			c.addProperty("uses", c.get("uses").getAsInt() - 1);
			return "SUCCESS";
		}
		me.agentCode = code;
		me.couponsGiven.add(saleNo);
		return String.join("|", "ok", time, code, saleNo, name, "", term, unit, "A");
	}

	/**
	 * purchaseUse (which names no account) of a coupon the server holds for an account, not used
	 * yet: the account's premium period starts now, or when the period it has running ends, and lasts
	 * the coupon's term (paidTermUnit D days, W weeks, M months, Y years); the coupon moves to the
	 * account's uses. "ok|" + the period's end (millis), else "notexist".
	 */
	private String useCoupon(String saleNo, String orderId) {
		for (State.Account me : st.accounts.values()) {
			for (JsonElement e : me.coupons) {
				JsonObject c = e.getAsJsonObject();
				if (SocketWorks.s(c, "saleNo").equals(saleNo) && SocketWorks.s(c, "orderId").equals(orderId)) {
					java.util.Calendar end = java.util.Calendar.getInstance();
					for (JsonElement u : me.uses) {
						end.setTimeInMillis(Math.max(end.getTimeInMillis(), Long.parseLong(SocketWorks.s(u.getAsJsonObject(), "finishDate"))));
					}
					String unit = SocketWorks.s(c, "paidTermUnit");
					end.add(unit.equals("Y") ? java.util.Calendar.YEAR : unit.equals("M") ? java.util.Calendar.MONTH : unit.equals("W") ? java.util.Calendar.WEEK_OF_YEAR
							: java.util.Calendar.DATE, Integer.parseInt(SocketWorks.s(c, "paidTerm")));
					String finish = String.valueOf(end.getTimeInMillis());
					me.coupons.remove(e);
					me.uses.add(obj("useYN", "Y", "productDiv", "WMPS", "subscriptionDiv", "N", "finishDate", finish, "saleDate", ""));
					return "ok|" + finish;
				}
			}
		}
		return "notexist";
	}

	/** The points page (frmPointHistory.aspx) of an account: its name and the points it holds now; null (404) for no account. */
	String pointHistory(String seq) {
		synchronized (st) {
			State.Account a = st.bySeq(seq);
			return a == null ? null : "<html><body><h3>" + a.name + "</h3><p>" + a.point + " P</p><p>" + State.now() + "</p></body></html>";
		}
	}

	/** A Google, Facebook or Naver log-in: the id is the account's id at that service, with no password. */
	private static boolean social(Map<String, String> p) {
		return !p.getOrDefault("loginType", "WITHSEA").equals("WITHSEA");
	}

	/** The account a log-in names: by its social id for a social log-in, else by its id. */
	private State.Account loginAccount(Map<String, String> p) {
		if (!social(p)) {
			return st.byId(p.getOrDefault("id", ""));
		}
		for (State.Account a : st.accounts.values()) {
			if (a.social.equals(p.get("loginType") + ":" + p.get("id"))) {
				return a;
			}
		}
		return null;
	}

	private JsonObject friendEntry(int no, State.Account me, State.Account f) {
		JsonObject p = st.profile(f, me);
		String status = me.friendStatus(f.seq);
		// the phone split as the app reads it: phone_c the country code, phone_1 the first three digits, phone_2 the rest
		// (the app finds the contact whose number ends with it), phone_3 and phone_4 the rest's halves
		int a = Math.min(3, f.phone.length()), h = a + (f.phone.length() - a) / 2;
		JsonObject e = obj("no", String.valueOf(no), "accountSeq", me.seq, "friendSeq", f.seq, "friendID", f.id, "name", f.name, "nickname", me.nicknames.getOrDefault(f.seq, f.name),
				"phone", f.phone, "phone_c", f.phoneNation, "phone_1", f.phone.substring(0, a), "phone_2", f.phone.substring(a), "phone_3", f.phone.substring(a, h),
				"phone_4", f.phone.substring(h), "phonenation", f.phoneNation,
				"profilemessage", f.profileMessage, "photo", f.photo, "location", SocketWorks.s(p, "location"), "locationDate", SocketWorks.s(p, "locationDate"),
				"exitStatus", f.exited ? "Y" : "N", "isfavorite", me.favorites.getOrDefault(f.seq, "N"), "friendstatus", status, "locationShare", SocketWorks.s(p, "locationShare"),
				"locationView", SocketWorks.s(p, "locationShare").equals("SHARE") ? "Y" : "N", "vesselInfoView", f.vesselInfoView, "pik", SocketWorks.s(p, "pik"),
				"isPartner", SocketWorks.s(p, "isPartner"));
		return e;
	}
}
