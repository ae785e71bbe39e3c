/*
 * Handles the server's notice that a callback was delivered. It looks up the local message seqs
 * that match the sender's send seq and, for each one, updates the callback record and broadcasts a
 * delivery intent. For WithTalk the record is deleted, and for WithPop it is updated with the
 * callback place.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.protocol.message.MessageCallBackDeliveryData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

public class WSSMsgCBDeliveryBroadcast {
	private Context ctx;
	private MessageCallBackDeliveryData md;
	private WSService service;
	
	public WSSMsgCBDeliveryBroadcast(Context ctx, MessageCallBackDeliveryData md, WSService service) {
		this.ctx = ctx;
		this.md = md;
		this.service = service;
	}
	
	/**
	 * msgType picks the model and intent action. Any other type leaves the list empty, so nothing
	 * is changed.
	 */
	public void doProcess() throws WSException {
		try {
			String sendMsgSeq = md.body.msgSeq;
			String senderSeq = md.body.fromAccountSeq;
			String msgType = md.body.msgType;
			Intent itnt = null;
			List<String> msgSeqs;
			
			WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			msgSeqs = new ArrayList<>();
			
			if (msgType.equals("WithTalk")) {
				msgSeqs = WithTalkModel.getMsgSeqWithSendMsgSeq(sendMsgSeq, senderSeq);
			} else if (msgType.equals("WithPop")) {
				msgSeqs = WithPOPModel.getMsgSeqWithSendMsgSeq(sendMsgSeq, senderSeq);
			}
			
			for (String msgSeq : msgSeqs) {
				// These values come from the payload and are the same on every pass. Only msgSeq
				// changes, because one send seq can match several local messages.
				String roomSeq = md.body.roomSeq;
				String cbSenderSeq = md.body.senderSeq;
				String cbPlace = md.body.cbPlace;
				
				if (msgType.equals("WithTalk")) {
					WithTalkModel.deleteCBResponse(roomSeq, msgSeq, cbSenderSeq);
				} else if (msgType.equals("WithPop")) {
					WithPOPModel.updateCBResponse(roomSeq, msgSeq, cbSenderSeq, cbPlace);
				}
				
				itnt = null;
				
				if (msgType.equals("WithTalk")) {
					itnt = new Intent("com.mellevan.WITHTALK_CALLBACK_DELIVERY_INTENT");
				} else if (msgType.equals("WithPop")) {
					itnt = new Intent("com.mellevan.WITHPOP_CALLBACK_DELIVERY_INTENT");
				}
				
				itnt.putExtra("msgSeq", msgSeq);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
			}
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
}
