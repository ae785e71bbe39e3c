/*
 * Builds the ingWithPopMsgRequest message for one message sequence. work fills an
 * IngMsgRequestData with the current account sequence and that sequence, then converts it to a
 * JSONObject through Gson.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import com.google.gson.Gson;
import com.mellevan.withsea.protocol.message.IngMsgRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithPOPIngMsgMessenger implements WSSMessenger{
private String msgseq;
	public WithPOPIngMsgMessenger(String msgseq){
		this.msgseq = msgseq;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson=null;
		try{
			String accountseq =WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			IngMsgRequestData md = new IngMsgRequestData();
			md.header.accountSeq = accountseq;
			md.header.work = "ingWithPopMsgRequest";
			md.body.msgSeq = this.msgseq;
			Gson gson = new Gson();
			cbjson = new JSONObject(gson.toJson(md));
		}catch(Exception e){
			// On failure the exception is saved and null is returned.
			WSUtil.saveExceptionInfo(e); 
		}
		return cbjson;
	}

}
