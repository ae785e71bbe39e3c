/*
 * Relays a password-find reply to local listeners. doProcess reads the body's result value and
 * broadcasts it on the find-password action, wrapping any failure in WSException.
 */
package com.mellevan.withsea.service.broadcast.member;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSPasswordFindBroadcast {
	private JSONObject jobj;
	private Context ctx;
	public WSSPasswordFindBroadcast(Context ctx, JSONObject jobj) throws WSException{
		this.ctx = ctx;
		this.jobj = jobj;
	}
	public void doProcess() throws WSException {
		try {
			Intent intt = new Intent("com.mellevan.FIND_PASSWORD_INTENT");
			String findPasswordResponse = JSONUtil.getBodyValue(jobj, "result");
			// The value read from result is sent under findPasswordResponse, which is the key
			// receivers must use.
			intt.putExtra("findPasswordResponse", findPasswordResponse);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
