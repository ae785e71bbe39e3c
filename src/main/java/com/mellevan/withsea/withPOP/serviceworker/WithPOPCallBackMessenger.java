/*
 * Builds the "msgcb" callback for one received WithPOP message, with status "03", type "WithPop",
 * the stored place name and the message's sender as both the from and the to account. init
 * supplies the room sequence and the model before work is called.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.protocol.message.MessageCallBackData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithPOPCallBackMessenger implements WSSMessenger {

	private WithPOPModel wpm;
	private String roomseq;
	private Context ctx;
	
	public WithPOPCallBackMessenger(Context context) {
		ctx = context;
	}
	
	public void init(String roomseq,WithPOPModel wpm) {
		this.roomseq = roomseq;
		this.wpm = wpm;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		
		JSONObject cbjson = null;
		try {
	        MessageCallBackData md = new MessageCallBackData();
	        md.header.work = "msgcb";
	        md.header.accountSeq = accountseq;
	        md.body.fromAccountSeq = wpm.getSENDERSEQ();
	        md.body.msgSeq = wpm.getMSGSEQ();
	        md.body.roomSeq = this.roomseq;
	        md.body.cbPlace = WSUtil.getStatus(WSStatusTypeEnum.placeName);
	        md.body.toAccountSeq = wpm.getSENDERSEQ();
	        md.body.status = "03";
	        md.body.msgType = "WithPop";
	        cbjson = new JSONObject(new Gson().toJson(md));
	        // The local status is set to "5" only after the JSON is built; if building fails, the
	        // stored status stays unchanged, the error is logged with the model and null is
	        // returned.
	        WithPOPModel.setStatus(wpm.getMSGSEQ(), "5");
		} catch (Exception e) {
	        WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpm));
		}
		
		return cbjson;
	}

}
