/*
 * Applies the server's highest WithTalk message seq to the local store. doProcess reads maxSeq
 * from the body and passes the string unchanged to WithTalkModel.setAutoIncrement. No intent is
 * sent. Any failure in reading the account seq, reading the body value or applying the seq is
 * wrapped in WSException.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

import org.json.JSONObject;

public class WSSMaxWithTalkMsgseqResponseBroadcast {
	
	private JSONObject jobj;
	private String accountseq;
	private Context ctx;
	private String maxmsgseq;
	private String sendDate;
	private String status;
	List<String> joinSeqList;
	public WSSMaxWithTalkMsgseqResponseBroadcast(Context ctx, JSONObject jobj) {
		this.ctx = ctx;
		this.jobj = jobj;
	}
	public void doProcess() throws WSException {
		try {
			initVariables();
			proc();
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	private void initVariables() throws WSException {
		try {
			accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			maxmsgseq = JSONUtil.getBodyValue(jobj, "maxSeq");
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void proc() throws WSException {
		try {
			WithTalkModel.setAutoIncrement(maxmsgseq);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
