/*
 * Forwards four body values (friendSeqs, pik, place and date) unchanged as string extras on
 * SAME_BOUNDRY_FRIEND_INTENT. The constructor only stores its arguments, so the caller must call
 * doProcess for anything to be sent.
 */
package com.mellevan.withsea.service.broadcast.friend;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSReceiveBoundaryFriendBroadcast {
	
	private Context ctx = null;
	private JSONObject jobj = null;

	public WSSReceiveBoundaryFriendBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
    }
	
	public void doProcess() throws WSException {

		Intent itnt = new Intent("com.mellevan.SAME_BOUNDRY_FRIEND_INTENT");
		itnt.putExtra("friendSeqs", JSONUtil.getBodyValue(jobj, "friendSeqs"));
		itnt.putExtra("pik", JSONUtil.getBodyValue(jobj, "pik"));
		itnt.putExtra("place", JSONUtil.getBodyValue(jobj, "place"));
		itnt.putExtra("date", JSONUtil.getBodyValue(jobj, "date"));
		
		LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);
	}

}
