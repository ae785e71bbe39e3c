package com.mellevan.withsea.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.type.WSWebWorkType;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Push token: onTokenRefresh keeps the device's Firebase token (fcmToken, which the socket's auth
 * also carries) and hands it to the server for the logged-in account (FcmTokenUpdate). The web
 * request runs on the caller's thread, so callers call it off the main thread. fcmTokenStatus is
 * Y once the server has taken the token, N while it has not.
 */
public class WSFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token == null) {
			return;
		}
		WSUtil.setStatus(WSStatusTypeEnum.fcmToken, token);
		WSUtil.setStatus(WSStatusTypeEnum.fcmTokenStatus, "N");
		String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		// Before log-in there is no account to hold it; log-in calls this again.
		if (accountSeq.isEmpty()) {
			return;
		}
		try {
			WSWebServiceManager WSM = new WSWebServiceManager();
			WSM.addParam("work", WSWebWorkType.FcmTokenUpdate);
			WSM.addParam("accountSeq", accountSeq);
			WSM.addParam("appCode", WSConfig.appCode);
			WSM.addParam("fcmToken", token);
			String ret = WSM.requestWebService();
			if ("ok".equals(JSONUtil.getBodyValue(new JSONObject(ret), "result"))) {
				WSUtil.setStatus(WSStatusTypeEnum.fcmTokenStatus, "Y");
			}
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
	}
}
