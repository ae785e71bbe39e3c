/*
 * Reads and builds the JSON envelopes exchanged with the server. getBodyValue, getBodyJSONArray
 * and getJSONString go through the opt and isNull calls, so absent parts give null.
 * getServerHeader uses getJSONObject and throws JSONException when there is no header.
 * getMessenger builds the outgoing envelope.
 */
package com.mellevan.withsea.util;

import android.content.pm.PackageInfo;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the {"header":{..},"body":{..}} messages of the server. A missing key gives null, not an
 * exception.
 */
public class JSONUtil {

	public static JSONObject getServerHeader(JSONObject jobj) throws JSONException {
		return jobj.getJSONObject("header");
	}

	public static String getBodyValue(JSONObject jobj, String key) {
		JSONObject body = jobj.optJSONObject("body");
		// isNull is true both for a missing key and for JSON null, so either case returns Java
		// null rather than a string.
		if (body == null || body.isNull(key)) {
			return null;
		}
		return body.optString(key);
	}

	public static JSONArray getBodyJSONArray(JSONObject jobj, String key) {
		JSONObject body = jobj.optJSONObject("body");
		return body == null ? null : body.optJSONArray(key);
	}

	public static String getJSONString(JSONObject jobj, String key) {
		return jobj.isNull(key) ? null : jobj.optString(key);
	}

	/**
	 * Wraps a body in the header every socket message carries: work, accountSeq and the app's
	 * version.
	 */
	public static JSONObject getMessenger(String work, String accountSeq, JSONObject body) {
		JSONObject jobj = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put("work", work);
			header.put("accountSeq", accountSeq);
			// body and header are put before the version lookup, so if that lookup fails, the
			// envelope is still returned, only without a version.
			jobj.put("body", body);
			jobj.put("header", header);
			PackageInfo pInfo = WithSeaApp.getContext().getPackageManager().getPackageInfo(WithSeaApp.getContext().getPackageName(), 0);
			header.put("version", pInfo.versionName);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return jobj;
	}
}
