/*
 * Relays a token check reply to local listeners. doProcess reads the body's result value and
 * broadcasts it as the tokenChkResult extra, wrapping any lookup or send failure in WSException.
 */
package com.mellevan.withsea.service.broadcast.member;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSTokenCheckBroadcast {
	private JSONObject jobj;
	private Context ctx;
	
	public WSSTokenCheckBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
	}
	public void doProcess() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.TOKEN_CHECK_INTENT");
			String result = JSONUtil.getBodyValue(jobj, "result");
			itnt.putExtra("tokenChkResult", result);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
}
