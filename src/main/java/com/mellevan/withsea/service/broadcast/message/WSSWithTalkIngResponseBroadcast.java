/*
 * Applies the server's delivery result for a progressive group-chat message. It reads the message
 * sequence, room, status and send date, sets the stored message to status 2 when the result is "Y"
 * and to 3 otherwise, and broadcasts the result together with the message's send place. On success
 * the stored send date is also updated. In both cases the progressive message worker is run again
 * to continue that work.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.protocol.message.IngMsgResponseData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.message.MessageSendResult;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkIngMsgWorker;

import java.util.List;

/**
 * With talk 진행형 메시지에 대한 발송실패, 성공 처리
 */
public class WSSWithTalkIngResponseBroadcast {
	private Context ctx = null;
	private IngMsgResponseData md = null;
	private WSService service = null;

	private String accountseq;
	private String msgseq;
	private String sendRoomSeq;
	private String status;
	private String sendDate;
	List<String> joinSeqList;

	public WSSWithTalkIngResponseBroadcast(Context ctx, IngMsgResponseData md, WSService service) {
		this.ctx = ctx;
		this.md = md;
		this.service = service;
	}

	public void doProcess() throws WSException {
		try {
			initVariables();
			proc();
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 변수 초기화
	 * 
	 * @exception WSException
	 */
	private void initVariables() throws WSException {
		try {
			accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			msgseq = md.body.msgSeq;
			sendRoomSeq = md.body.sendRoomSeq;
			status = md.body.status;
			sendDate = md.body.sendDate;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 실제 진행형 메시지 세부처리
	 * 
	 * @throws WSException
	 */
	private void proc() throws WSException {
		try {

			// 보낸 메시지 정보를 가져온다.
			WithTalkModel wtm = WithTalkModel.getModelByMsgSeq(msgseq);

			// 채팅창에 전송상태값을 전달하기 위한 broadcast
			Intent itnt = new Intent("com.mellevan.WITHTALK_RESPONSE_INTENT");
			itnt.putExtra("msgSeq", msgseq);

			// Any status other than exactly "Y", including an empty one, is reported as GFAIL and
			// stored as status 3.
			if (status.equals("Y")) {
				// 채팅창으로 보낸 메시지가 정상 처리되었음을 알린다.
				itnt.putExtra("result", MessageSendResult.SUCCESS.toString());
				WithTalkModel.setStatus(msgseq, "2");
			} else {
				// 채팅창으로 보낸 메시지가 정상 처리되지 않았음을 알린다.
				itnt.putExtra("result", MessageSendResult.GFAIL.toString());
				WithTalkModel.setStatus(msgseq, "3");
			}

			itnt.putExtra("sendDate", sendDate);
			itnt.putExtra("sendPlace", wtm.getSENDPLACE());
			itnt.putExtra("msgType", "WithTalk");
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

			// 전송에 성공했으면 발송일자를 갱신한다
			if (status.equals("Y")) {
				// This runs after the broadcast, so listeners get the result before the stored
				// send date is updated to the server's value.
				WithTalkModel.updateSendDate(msgseq, sendDate, wtm.getSENDPLACE());
			}
			// 진행형 메시지 작업을 이어서 실행한다.
			new WithTalkIngMsgWorker(ctx).doWork(service);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
