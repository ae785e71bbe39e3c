/*
 * Builds the gmsgcbDatReq request for one group room. work reads the current account sequence,
 * puts it in the header and the room sequence stored by init in the body, and returns the message
 * built by WSSMessgeMaker.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.message.WSPrtclGrpMsgCBDatReq;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithTalkGroupCallBackDataMessenger implements WSSMessenger{

	private String roomseq;
	
	private Context ctx;
	
	
	public WithTalkGroupCallBackDataMessenger(Context ctx) {
		this.ctx = ctx;
	}
	
	public void init(String roomseq) {
		this.roomseq = roomseq;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject cbjson = null;
		try {
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			// If building fails after this line, the method returns this empty object rather than
			// null; a failure while reading the account returns null.
			cbjson = new JSONObject();
			WSSMessgeMaker maker = new WSSMessgeMaker();
			maker.setHeader("work", "gmsgcbDatReq");
			maker.setHeader("accountSeq", accountseq);
			maker.setBody("roomSeq", roomseq);
			
			cbjson = maker.getMESSAGE(
								WSPrtclHeader.class,
								WSPrtclGrpMsgCBDatReq.class
										);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return cbjson;
	}

}
