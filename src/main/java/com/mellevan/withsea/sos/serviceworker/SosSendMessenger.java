/*
 * Builds the "sosSend" request JSON carrying position, message text, sender status and receiver.
 * The account sequence is read from stored status when work runs, not at construction. Like the
 * receive-response messenger, it fills a protocol object, serializes it with Gson and ignores its
 * WSSData argument.
 */
package com.mellevan.withsea.sos.serviceworker;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.sos.SosData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class SosSendMessenger implements WSSMessenger {
	/**
	 * Coordinates stay strings and are copied into the body unchanged, with no parsing or range
	 * check.
	 */
	private String latitude, longitude;
	private String msgBody;
	private String senderStatus;
	private String sosReceiver;
	
	public SosSendMessenger(String latitude, String longitude, String msgBody, String senderStatus, String sosReceiver) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.msgBody = msgBody;
		this.senderStatus = senderStatus;
		this.sosReceiver = sosReceiver;
	}

	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;
		
		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			SosData md = new SosData();
			md.header.accountSeq = accountseq;
			md.header.work = "sosSend";
			md.body.latitude = latitude;
			md.body.longitude = longitude;
			md.body.msgBody = msgBody;
			md.body.senderStatus = senderStatus;
			md.body.sosReceiver = sosReceiver;
			
			// Gson's default settings skip null fields, so a constructor argument passed as null
			// is left out of the JSON rather than written as null.
			cbjson = new JSONObject(new Gson().toJson(md));
			
		} catch (Exception e) {
			// On any exception the error is saved and work returns null.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return cbjson;
	}

}
