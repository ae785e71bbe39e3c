/*
 * Relays a duplicate-ID check reply to local listeners. The constructor only stores its arguments.
 * doProcess reads the body's checkType value and broadcasts it on the duplicate-ID action,
 * wrapping any failure in WSException.
 */
package com.mellevan.withsea.service.broadcast.member;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSDupIdCheckBroadcast {
	private JSONObject jobj;
	private Context ctx;
	public WSSDupIdCheckBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
	}
	public void doProcess() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.DUPLICATION_ID_CHECK_INTENT");
			String result = JSONUtil.getBodyValue(jobj, "checkType");
			// The JSON key is checkType, but receivers must read the extra IdCheck.
			itnt.putExtra("IdCheck", result);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
}
