/*
 * Forwards a login reply to local listeners. doProcess serializes the whole body object back to a
 * JSON string and broadcasts it as the login extra.
 */
package com.mellevan.withsea.service.broadcast.member;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;

import org.json.JSONObject;

public class WSSLoginBroadcast {

	private JSONObject jobj;
	private Context ctx;

	public WSSLoginBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
	}

	public void doProcess() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.LOGIN_INTENT");
			// getJSONObject throws when body is missing or is not an object, and that error leaves
			// as WSException with nothing sent.
			String jStr = jobj.getJSONObject("body").toString();
			itnt.putExtra("login", jStr);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
