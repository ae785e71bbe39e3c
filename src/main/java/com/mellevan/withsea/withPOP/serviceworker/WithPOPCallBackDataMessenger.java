/*
 * Builds the "msgcbDatReq" request for a room's WithPOP messages as a JSONObject: the header
 * carries the stored account sequence, and the body carries the room sequence, the comma-joined
 * message sequences and the type "WithPop". init must run before work; the WSSData argument is not
 * read.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.message.CallBackDataRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithPOPCallBackDataMessenger implements WSSMessenger {

	private String roomseq;
	private String list;
	private Context ctx;
	
	public WithPOPCallBackDataMessenger(Context context) {
		ctx = context;
	}
	
	public void init(String roomseq,String list) {
		this.roomseq = roomseq;
		this.list = list;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;
		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			CallBackDataRequestData md = new CallBackDataRequestData();
			md.header.work = "msgcbDatReq";
			md.header.accountSeq = accountseq;
			md.body.roomSeq = roomseq;
			md.body.msgSeq = list;
			md.body.msgType = "WithPop";
			// Gson serializes the request object and the text is parsed back, so work returns
			// null, after logging, when anything here fails.
			cbjson = new JSONObject(new Gson().toJson(md));
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return cbjson;
	}
}
