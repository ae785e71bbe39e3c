/*
 * Relays a certification-request reply to local listeners. doProcess broadcasts the body's
 * reqCertSeq value, and the result extra ends up holding the body's result value because the
 * second put replaces the first. Any failure is wrapped in WSException.
 */
package com.mellevan.withsea.service.broadcast.member;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSRequestCertBroadcast {
	private JSONObject jobj;
	private Context ctx;
	public WSSRequestCertBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
	}
	public void doProcess() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.REQUEST_CERTIFICATION_INTENT");
			itnt.putExtra("result", "requestCertNo");
			itnt.putExtra("reqCertSeq", JSONUtil.getBodyValue(jobj, "reqCertSeq"));
			itnt.putExtra("result", JSONUtil.getBodyValue(jobj, "result"));
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
}
