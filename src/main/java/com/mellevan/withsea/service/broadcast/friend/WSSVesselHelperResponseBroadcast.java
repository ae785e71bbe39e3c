/*
 * Parses three arrays of a server message into parcelable lists and sends them together in one
 * local broadcast: GPS points, voyage records and safety entries. The caller constructs the object
 * with the context and the message, then calls doProcess, which delegates to doBroadCast. The
 * arrays are read in the order gps, navi, safety. A failure in any of them stops the method before
 * the intent is sent. Besides the broadcast, the first navigation record's vesselInfoView is
 * written to the static FriendModel field, which any other reader of that field will see.
 */
package com.mellevan.withsea.service.broadcast.friend;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendGPSData;
import com.mellevan.withsea.helper.VesselNavigationData;
import com.mellevan.withsea.helper.VesselSafetyData;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSVesselHelperResponseBroadcast {
	
	private Context ctx = null;
	private JSONObject jobj = null;

	public WSSVesselHelperResponseBroadcast(Context ctx, JSONObject jobj) {
		this.ctx = ctx;
		this.jobj = jobj;
    }
	
	public void doProcess() throws WSException {
		try {

			// Errors are passed to the caller as WSException; one malformed array suppresses the
			// whole broadcast.
			doBroadCast();

		} catch (WSException e) {
			// doBroadCast already wraps its errors, so this one is rethrown unchanged rather than
			// wrapped a second time.
			throw e;
		} catch (Exception e) {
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

			// Parsed the same way as in the GPS-only response: each point becomes one
			// FriendGPSData, in array order.
			for(int idx=0; idx<gpsJarr.length(); idx++) {
				JSONObject obj = gpsJarr.getJSONObject(idx);

				String longitude = JSONUtil.getJSONString(obj,"longitude");			
				String latitude= JSONUtil.getJSONString(obj,"latitude");
				String date= JSONUtil.getJSONString(obj,"date");

				FriendGPSData fGPS = new FriendGPSData(longitude, latitude, date);
				gpsParcs.add(fGPS);
			}

			JSONArray naviJarr = JSONUtil.getBodyJSONArray(jobj, "naviDetail");
			ArrayList<VesselNavigationData> naviParcs = new ArrayList<VesselNavigationData>();

			for(int idx=0; idx<naviJarr.length(); idx++) {
				JSONObject obj = naviJarr.getJSONObject(idx);

				String departDate= JSONUtil.getJSONString(obj,"departDate");
				String arrivalDate= JSONUtil.getJSONString(obj,"arrivalDate");
				String departPort= JSONUtil.getJSONString(obj,"departPort");
				String arrivalPort= JSONUtil.getJSONString(obj,"arrivalPort");

				VesselNavigationData vnd = new VesselNavigationData(departDate, arrivalDate, departPort, arrivalPort);
				naviParcs.add(vnd);
				
				// Only the first record sets vesselInfoView. With an empty naviDetail array, the
				// static field keeps whatever value it held before.
				if(idx == 0) {
					String vesselInfoView= JSONUtil.getJSONString(obj,"vesselInfoView");
					FriendModel.vesselInfoView = vesselInfoView;
				}
			}

			// Parsed after FriendModel.vesselInfoView has been updated, so a bad safetyDetail
			// entry stops the broadcast but leaves that field changed.
			JSONArray safetyJarr = JSONUtil.getBodyJSONArray(jobj, "safetyDetail");
			ArrayList<VesselSafetyData> safetyParcs = new ArrayList<VesselSafetyData>();

			for(int idx=0; idx<safetyJarr.length(); idx++) {
				JSONObject obj = safetyJarr.getJSONObject(idx);

				String fileNum = JSONUtil.getJSONString(obj,"fileNum");
				String title= JSONUtil.getJSONString(obj,"title");

				VesselSafetyData vsd = new VesselSafetyData(fileNum, title);
				safetyParcs.add(vsd);
			}
			
			Intent intent = new Intent("com.mellevan.VESSEL_HELPER_RESPONESE_INTENT");
			// Each list travels under the same key as its source array, and receivers must read it
			// back by that name.
			intent.putParcelableArrayListExtra("gpsDetail", gpsParcs);
			intent.putParcelableArrayListExtra("naviDetail", naviParcs);
			intent.putParcelableArrayListExtra("safetyDetail", safetyParcs);
			
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

		} catch (Exception e) {
			// Wrapping here means no partial intent is sent when any one of the three arrays
			// fails.
			throw new WSException(e);
		}
	}

}
