/*
 * Builds the msgFileRequest message that asks for a chat message's file. init loads the message's
 * room and copies its video-thumbnail flag. work fills a MessageFileRequestData with the current
 * account sequence and the message's sender, send-side message and room sequences. It serialises
 * that object with Gson and parses the result into a JSONObject, returning null after logging if
 * any step fails.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.message.MessageFileRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WithTalkFileRequestMessenger implements WSSMessenger{

	private WithTalkModel wtm;
	private WithTalkRoomModel wtrm;
	/** Taken at init: the row's model is shared with the list, whose redraw sets it back to "Y". */
	private String isVideoThumb;
	private Context ctx;

	public WithTalkFileRequestMessenger(Context ctx) {
		this.ctx = ctx;
	}
	/**
	 * 
	 * @param wtm
	 * @throws Exception 
	 */
	public void init(WithTalkModel wtm) throws Exception {
		this.wtm = wtm;
		// The room lookup happens here, so a failure throws to the caller of init instead of being
		// logged in work.
		this.wtrm = WithTalkRoomModel.getRoomDataBySeq(wtm.getROOMSEQ());
		this.isVideoThumb = wtm.getISVIDEOTHUMB();
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		
		JSONObject cbjson = null;
		try {
			MessageFileRequestData md = new MessageFileRequestData();
			md.header.accountSeq = accountseq;
			md.header.work = "msgFileRequest";
			md.body.senderSeq = wtm.getSENDERSEQ();
			md.body.sendMsgSeq = wtm.getSENDMSGSEQ();
			md.body.sendRoomSeq = wtrm.getSENDROOMSEQ();
			md.body.msgType = "WithTalk";
			md.body.isVideoThumb = isVideoThumb;
			String json = new Gson().toJson(md);
			
			cbjson = new JSONObject(json);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
		}
		return cbjson;
	}

}
