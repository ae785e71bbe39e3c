/*
 * Creating this object reads "version" from a JSON body and sends it to local listeners as the
 * "version" extra of a VERSION_INTENT broadcast.
 */
package com.mellevan.withsea.service.broadcast.version;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSVersionBroadcast {
	private Context ctx;
	
	private JSONObject jobj;
	
	//broadcast data
	private String version;
	
	public WSSVersionBroadcast(Context ctx, JSONObject jobj) throws WSException{
		this.ctx = ctx;
		this.jobj = jobj;

		// The constructor does all the work, so errors surface from the new expression.
		doProcess();
	}
	
	private void setMember() throws WSException{
		try{
			version = JSONUtil.getBodyValue(jobj, "version");
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	private void doProcess() throws WSException{
		try{
			// setMember must run first, or the extra would be sent as null.
			setMember();
			doBroadcast();
		}catch(Exception e){
			// An exception from setMember arrives here already wrapped once.
			throw new WSException(e);
		}
	}
	

	private void doBroadcast(){
		Intent itnt = new Intent("com.mellevan.VERSION_INTENT");
		itnt.putExtra("version", version);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
	}
}
