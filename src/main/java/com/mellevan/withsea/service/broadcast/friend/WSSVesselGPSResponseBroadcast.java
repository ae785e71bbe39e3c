/*
 * Parses the "gpsDetail" array of a server message into FriendGPSData parcels and sends them to
 * local receivers in one broadcast. The constructor only stores the context and the message, so
 * the caller must then call doProcess to parse and send. A failure while parsing stops the method
 * before the intent is built, so receivers get either every point or no broadcast at all.
 */
package com.mellevan.withsea.service.broadcast.friend;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendGPSData;
import com.mellevan.withsea.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSVesselGPSResponseBroadcast {
	
	private Context ctx = null;
	private JSONObject jobj = null;

	public WSSVesselGPSResponseBroadcast(Context ctx, JSONObject jobj) {
		this.ctx = ctx;
		this.jobj = jobj;
    }
	
	public void doProcess() throws WSException {
		try {

			// A bad payload sends no broadcast and the error is passed on to the caller.
			doBroadCast();

		} catch (Exception e) {
			// doBroadCast wraps every failure in WSException, so this rethrow is the usual path
			// and keeps the exception from being nested twice.
			if (e instanceof WSException) throw (WSException) e;
			throw new WSException(e);
		}
	}

	/**
	 * 브로드 캐스트 보냄
	 *
	 * @throws Exception
	 */
	public void doBroadCast() throws Exception {
		try {

			JSONArray gpsJarr = JSONUtil.getBodyJSONArray(jobj, "gpsDetail");			
			ArrayList<FriendGPSData> gpsParcs = new ArrayList<FriendGPSData>();

			// Points keep the array's order. An empty array still sends a broadcast, with an empty
			// list.
			for(int idx=0; idx<gpsJarr.length(); idx++) {
				JSONObject obj = gpsJarr.getJSONObject(idx);

				String longitude = JSONUtil.getJSONString(obj,"longitude");			
				String latitude= JSONUtil.getJSONString(obj,"latitude");
				String date= JSONUtil.getJSONString(obj,"date");

				// Coordinates and date stay strings as read from the JSON; nothing is parsed or
				// range-checked here.
				FriendGPSData fGPS = new FriendGPSData(longitude, latitude, date);
				gpsParcs.add(fGPS);
			}

			Intent intent = new Intent("com.mellevan.VESSEL_GPS_RESPONESE_INTENT");
			intent.putParcelableArrayListExtra("gpsDetail", gpsParcs);

			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

		} catch (Exception e) {
			// Any JSON or lookup error becomes a WSException, and the intent below is never
			// reached.
			throw new WSException(e);
		}
	}

}
