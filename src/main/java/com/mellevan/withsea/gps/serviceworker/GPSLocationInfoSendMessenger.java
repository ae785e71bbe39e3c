/*
 * Builds the JSON request that reports a stored GPS fix to the server. init must hand it a
 * GPSModel before work runs. work reads the account sequence from saved status and takes the fix's
 * age in seconds from the model's insert time. It then fills the header and body through
 * WSSMessgeMaker and combines them with the protocol classes. Any failure is logged, and the
 * method returns null.
 */
package com.mellevan.withsea.gps.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.gps.GPSModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.gps.PrtclGPSLocationInfoSend;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.Date;

import org.json.JSONObject;

public class GPSLocationInfoSendMessenger implements WSSMessenger {
	private GPSModel model = null;
	
	
	public void init(GPSModel model) {
		this.model  = model;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		JSONObject json = null;
		int timeGap = 0;
		try {
			long timeNow = new Date().getTime();
			// The insert time is read as epoch milliseconds, so the age is (now − insert) / 1000;
			// an insert 5000 ms before now gives 5.
			if (model != null) timeGap = (int)((timeNow - Long.parseLong(model.getINSERTTIME()))/1000);
			// A negative gap means the insert time is ahead of the device clock; the message is
			// then skipped and null is returned.
			if (timeGap >= 0) {
				WSSMessgeMaker maker = new WSSMessgeMaker();
				/** create message header **/
				maker.setHeader("work", "gpsLocationInfoSend");
				maker.setHeader("accountSeq", accountSeq);
				/** create message body **/
				maker.setBody("latitude",  model.getLATITUDE());
				maker.setBody("longitude", model.getLONGITUDE());
				maker.setBody("timegap",   String.valueOf(timeGap));
				/** combine message **/
				json = maker.getMESSAGE(WSPrtclHeader.class, PrtclGPSLocationInfoSend.class);
			}
		} catch(Exception e) {
			// Errors are logged, not rethrown, so callers only see the null result.
			WSUtil.saveExceptionInfo(new WSException(e));
		}  
		
		return json;
	}

}
