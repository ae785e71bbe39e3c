/*
 * Builds the withPOPFileStatusRequest message for one message sequence and file number. work puts
 * both into a body object and wraps it with the work name and current account sequence through
 * JSONUtil.getMessenger. Values are fixed at construction, so each instance serves one request.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithPOPFileStatusRequestMessenger implements WSSMessenger{
	private Context ctx;
	private String msgSeq;
	private String fileNum;

	public WithPOPFileStatusRequestMessenger(Context ctx,String msgSeq,String fileNum){
		this.ctx=ctx;
		this.msgSeq=msgSeq;
		this.fileNum=fileNum;
	}

	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject body=new JSONObject();
		try{
			body.put("msgSeq",msgSeq);
			body.put("fileNum",fileNum);


		}catch(Exception e){
			// If filling the body fails, the error is saved with the message sequence, and the
			// message is still built from whatever the body holds.
			WSExceptionDefaultData ed = new WSExceptionDefaultData();
			ed.inputData("msgSeq",msgSeq);
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(ed)); 
		}

		String work="withPOPFileStatusRequest";
		String accountseq =WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		JSONObject jsonobj = JSONUtil.getMessenger(work, accountseq, body);
		return jsonobj;
	}

}
