/*
 * Sends an intent that carries only the member-socket-disconnect action and no extras, so
 * receivers react to the action alone. Any failure is wrapped in WSException.
 */
package com.mellevan.withsea.service.broadcast.member;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;

import org.json.JSONObject;

public class WSSMemberSocketDisconnectBroadcast {

	private JSONObject jobj;
	private Context ctx;

	public WSSMemberSocketDisconnectBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
	}

	public void doProcess() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.MEMBER_SOCKET_DISCONNECT_INTENT");
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
