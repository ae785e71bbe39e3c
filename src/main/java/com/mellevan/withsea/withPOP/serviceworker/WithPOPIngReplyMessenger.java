/*
 * Builds the ingWithPopReplyRequest message. init stores a reply sequence and a message sequence,
 * and work puts them with the current account sequence into an IngWithPopReplyRquestData that Gson
 * turns into a JSONObject.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.withpopreply.IngWithPopReplyRquestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithPOPIngReplyMessenger implements WSSMessenger{
	private String replySea;  
	private String msgSeq;
	private Context ctx;
	public WithPOPIngReplyMessenger(Context ctx){
		this.ctx =ctx;
	}
	
	/**
	 * The first argument becomes body.replySeq and the second becomes body.msgSeq.
	 */
	public void init(String replySea,String msgSeq){
		this.replySea = replySea;
		this.msgSeq = msgSeq;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson=null;
		try{
			String accountseq =WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			IngWithPopReplyRquestData md = new IngWithPopReplyRquestData();
			md.header.accountSeq = accountseq;
			md.header.work = "ingWithPopReplyRequest";
			md.body.msgSeq = this.msgSeq;
			md.body.replySeq = this.replySea;
			Gson gson = new Gson();
			cbjson = new JSONObject(gson.toJson(md));
		}catch(Exception e){
			// Any failure is saved and work returns null.
			WSUtil.saveExceptionInfo(new WSException(e)); 
		}
		return cbjson;
	}

}
