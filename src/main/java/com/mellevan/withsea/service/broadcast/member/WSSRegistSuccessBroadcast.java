/*
 * Announces a successful registration to local listeners. doProcess builds one intent whose result
 * extra is the fixed string regSuccess and copies id, token, accountSeq, name and accountName from
 * the body under the same key names. The intent is sent only after every lookup succeeds, so if
 * any lookup throws, nothing is sent and the error is wrapped in WSException.
 */
package com.mellevan.withsea.service.broadcast.member;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSRegistSuccessBroadcast {
	private JSONObject jobj;
	private Context ctx;
	public WSSRegistSuccessBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
	}
	public void doProcess() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.REGIST_CHECK_INTENT");
			itnt.putExtra("result", "regSuccess");
			itnt.putExtra("id", JSONUtil.getBodyValue(jobj, "id"));
			itnt.putExtra("token", JSONUtil.getBodyValue(jobj, "token"));
			itnt.putExtra("accountSeq", JSONUtil.getBodyValue(jobj, "accountSeq"));
			itnt.putExtra("name", JSONUtil.getBodyValue(jobj, "name"));
			itnt.putExtra("accountName", JSONUtil.getBodyValue(jobj, "accountName"));
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
}
