/*
 * Builds the msgFileRequest message for a WithPOP message's file. work fills a
 * MessageFileRequestData with the current account sequence from WSUtil status and the sender,
 * message and room sequences of the model given to init, then converts it to a JSONObject through
 * Gson. init must come before work.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.protocol.message.MessageFileRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

@Deprecated
public class WithPOPFileRequestMessenger implements WSSMessenger{

	private WithPOPModel wpm;
	private Context ctx;
	public WithPOPFileRequestMessenger(Context ctx){
		this.ctx=ctx;
	}
	
	public void init(WithPOPModel wpm){
		this.wpm = wpm;
	}
	@Override
	public JSONObject work(WSSData wssd) {
		String accountseq =WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		JSONObject cbjson = null;
		try{
			MessageFileRequestData md = new MessageFileRequestData();
				md.header.accountSeq = accountseq;
				md.header.work = "msgFileRequest";
				md.body.senderSeq = this.wpm.getSENDERSEQ();
				md.body.sendMsgSeq = this.wpm.getMSGSEQ();
				md.body.sendRoomSeq = this.wpm.getROOMSEQ();
				md.body.msgType = "WithPop";
			Gson gson = new Gson();
			// Gson serializes the request object to a JSON string, which is parsed back into the
			// JSONObject that work returns.
			cbjson = new JSONObject(gson.toJson(md));
		}catch(Exception e){
			// On any failure the model is attached to the saved exception and null is returned.
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpm)); 
		}
		return cbjson;
	}

}
