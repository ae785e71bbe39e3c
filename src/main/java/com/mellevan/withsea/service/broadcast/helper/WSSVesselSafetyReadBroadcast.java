/*
 * Turns a server reply about a vessel safety file into a local broadcast. The constructor stores
 * the context and JSON and then runs doProcess, so creating the object is what sends the intent.
 * setMember copies five body values into fields, and doBroadcast puts those values as string
 * extras under the same key names. Any failure is wrapped in WSException and thrown from the
 * constructor.
 */
package com.mellevan.withsea.service.broadcast.helper;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSVesselSafetyReadBroadcast {
	private JSONObject jobj;
	private String fileNum;
	private String fileName;
	private String saveFileName;
	private String fileSize;
	private String createDate;
	private Context ctx;
	
	public WSSVesselSafetyReadBroadcast(Context ctx, JSONObject jobj) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
		
		this.doProcess();
	}
	private void setMember() throws WSException {
		try {
			fileNum = JSONUtil.getBodyValue(jobj, "fileNum");
			fileName = JSONUtil.getBodyValue(jobj, "fileName");
			saveFileName = JSONUtil.getBodyValue(jobj, "saveFileName");
			fileSize = JSONUtil.getBodyValue(jobj, "fileSize");
			createDate = JSONUtil.getBodyValue(jobj, "createDate");
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	private void doProcess() throws WSException {
		try {
			// setMember must run first because doBroadcast reads only the fields. Reversing the
			// two calls would send the intent with every extra null.
			this.setMember();
			this.doBroadcast();
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	private void doBroadcast() {
		Intent itnt = new Intent("com.mellevan.VESSEL_SAFETY_RESPONESE_INTENT");
		itnt.putExtra("fileNum", fileNum);
		itnt.putExtra("fileName", fileName);
		itnt.putExtra("saveFileName", saveFileName);
		itnt.putExtra("fileSize", fileSize);
		itnt.putExtra("createDate", createDate);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
	}
}
