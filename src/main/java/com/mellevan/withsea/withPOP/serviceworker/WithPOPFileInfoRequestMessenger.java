/*
 * Builds the "withPOPFileInfoRequest" JSON for one message, with the stored account sequence in
 * the header and the message and sender sequences given to the constructor in the body. On failure
 * the error is logged with msgSeq attached and null is returned.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.protocol.message.WithPOPFileInfoRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithPOPFileInfoRequestMessenger implements WSSMessenger {

	private Context ctx;
	private String msgSeq;
	private String senderSeq;
	
	public WithPOPFileInfoRequestMessenger(Context context,String msgSeq,String senderSeq) {
		ctx = context;
		this.msgSeq = msgSeq;
		this.senderSeq = senderSeq;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject jsonobj = null;
		try {
			WithPOPFileInfoRequestData md = new WithPOPFileInfoRequestData();
			// Read when work runs, so the account in effect at that moment is used, not the one at
			// construction.
			md.header.accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			md.header.work = "withPOPFileInfoRequest";
			md.body.msgSeq = msgSeq;
			md.body.senderSeq = senderSeq;
			jsonobj = new JSONObject(new Gson().toJson(md));
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("msgSeq", msgSeq);
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(data));
		}
		return jsonobj;
	}
}
