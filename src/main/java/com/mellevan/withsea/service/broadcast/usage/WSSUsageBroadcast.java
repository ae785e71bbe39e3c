/*
 * Reads a JSON body's pik and satelliteUsage array, stores each entry as a UsedVolumeModel row,
 * then sends a local broadcast carrying the last entry's volume size. All of this runs inside the
 * constructor, and any failure surfaces as a WSException.
 */
package com.mellevan.withsea.service.broadcast.usage;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.usage.UsedVolumeModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSUsageBroadcast {
	
	private Context ctx;
	private JSONObject jobj;
	private WSService service;
    private String volumeSize;

	public WSSUsageBroadcast(Context ctx, JSONObject jobj, WSService service) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
		this.service = service;
        doProcess();
	}


    private void doProcess() throws WSException {
        try{
            setUsage();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

	private void setUsage() throws WSException {
		try{
		    String pik = JSONUtil.getBodyValue(jobj, "pik");
			JSONArray jarr = JSONUtil.getBodyJSONArray(jobj, "satelliteUsage");
			// The counter acts as a flag, so the delete runs only before the first insert, using
			// the first entry's date; rows for later dates are not deleted.
			int i=0;
			for(int idx=0;idx<jarr.length();idx++){
				UsedVolumeModel usedVolumeModel = new UsedVolumeModel();
				JSONObject jobe = jarr.getJSONObject(idx);
				// A date string shorter than ten characters throws here, which becomes a
				// WSException.
				String datestring = jobe.getString("date").substring(0, 10);
				volumeSize = jobe.getString("volumeSize");

				String satelliteAllot = "";
				// A missing or JSON-null satelliteAllot is stored as an empty string.
				if (!jobe.isNull("satelliteAllot"))
					satelliteAllot = jobe.getString("satelliteAllot");

				usedVolumeModel.setDATE(datestring);
				usedVolumeModel.setSATELLITEUSAGE(volumeSize);
				usedVolumeModel.setSATELLITEALLOW(satelliteAllot);
				usedVolumeModel.setPIK(pik);
				if(i==0){
					UsedVolumeModel.delete(pik, datestring);
					i++;
				}
				UsedVolumeModel.insertUsedVolume(usedVolumeModel);
			}
            // With an empty array nothing is stored and volumeSize is still null when broadcast.
            Intent itnt = new Intent("com.mellevan.USAGE_REFRESH_INTENT");
            // This reads the field this.volumeSize, which holds the last entry's volume size.
            itnt.putExtra("volumeSize", this.volumeSize);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
}
