/*
 * Builds the JSON message for an "sosRcvResponse" request from three sequence strings fixed at
 * construction. The header is stamped with the account sequence read from stored status. The
 * service calls work to get the message, and the WSSData argument is never read.
 */
package com.mellevan.withsea.sos.serviceworker;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.sos.SosReceiveResponseData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class SosRcvResponseMessenger implements WSSMessenger {
	private String sosSeq;
	private String recSeq;
	private String senderSeq;
	
	public SosRcvResponseMessenger(String sosSeq, String recSeq, String senderSeq) {
		this.sosSeq = sosSeq;
		this.recSeq = recSeq;
		this.senderSeq= senderSeq;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;
		
		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			SosReceiveResponseData md = new SosReceiveResponseData();
			md.header.accountSeq = accountseq;
			md.header.work = "sosRcvResponse";
			md.body.recSeq = recSeq;
			md.body.senderSeq = senderSeq;
			md.body.sosSeq = sosSeq;
			
			// The filled object is serialized with Gson and reparsed into a JSONObject, so the
			// field names of SosReceiveResponseData become the JSON keys.
			cbjson = new JSONObject(new Gson().toJson(md));
			
		} catch (Exception e) {
			// Any exception is saved and null is returned, because cbjson is assigned only as the
			// last step.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return cbjson;
	}

}
