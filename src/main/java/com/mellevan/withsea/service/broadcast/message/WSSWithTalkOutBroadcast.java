/*
 * Handles a room-exit notice. After reading the room, sender and send date, it hands a
 * withTalkOutCb acknowledgement to the service and then records the exit. An OUT record keyed on
 * room, sender and send date deduplicates notices, so a repeat stops before any message is
 * written. When the room exists locally and the leaving account has a nickname in the friend
 * table, a type 02 system message carrying that nickname and last place is inserted, the account
 * is removed from the room's joiners, and local broadcasts follow. The callback messenger reads
 * the fields that initVariables sets, so the calls in doProcess must keep their order.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkInOutModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.roomout.WSPrtclWithTalkOutCallback;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WSSWithTalkOutBroadcast {
	private Context ctx = null;
	private JSONObject jobj = null;
	private WSService service = null;

	private String accountseq;
	private String roomSeq;
	private String fromAccountSeq;
	private String sendDate;
	private String msgseq = "";

	/**
	 * Builds the acknowledgement when the service runs it; on failure the exception is saved and
	 * the empty JSONObject created first is returned.
	 */
	private WSSMessenger callbackMessenger = new WSSMessenger() {

		@Override
		public JSONObject work(WSSData wssd) {
			JSONObject cbjson = null;

			try {
				cbjson = new JSONObject();
				WSSMessgeMaker maker = new WSSMessgeMaker();

				maker.setHeader("work", "withTalkOutCb");
				maker.setHeader("accountSeq", accountseq);
				

				maker.setBody("roomSeq", roomSeq);
				maker.setBody("fromAccountSeq", fromAccountSeq);
				maker.setBody("receiveSeq", accountseq);
				maker.setBody("sendDate", sendDate);

				cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclWithTalkOutCallback.class);
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}

			return cbjson;
		}
	};

	public WSSWithTalkOutBroadcast(Context ctx, JSONObject jobj, WSService service) {
		this.ctx = ctx;
		this.jobj = jobj;
		this.service = service;
	}

	public void doProcess() throws WSException {
		try {
			initVariables();
			// The acknowledgement is handed over before inputMessage, so it is sent even when the
			// exit is already recorded or no message is stored.
			sendReceive();
			inputMessage();
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 변수 초기화
	 */
	private void initVariables() {
		accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		roomSeq = JSONUtil.getBodyValue(jobj, "roomSeq");
		fromAccountSeq = JSONUtil.getBodyValue(jobj, "fromAccountSeq");
		sendDate = JSONUtil.getBodyValue(jobj, "sendDate");
	}

	/**
	 * callback을 보낸다.
	 */
	private void sendReceive() {
		service.serviceWork(callbackMessenger);
	}

	/**
	 * 퇴장메시지를 저장한다
	 * 
	 * @exception WSException
	 */
	private void inputMessage() throws WSException {
		WithTalkModel wtm = new WithTalkModel();
		wtm.setROOMSEQ(roomSeq);
		
		try {
			WithTalkInOutModel wtiom = WithTalkInOutModel.getModelByKey(roomSeq, fromAccountSeq, sendDate, "OUT");

			if (wtiom != null) {
				// 이미 나간 기록이 있음
				return;
			} else {
				// 없음. 기록을 위해 데이터 생성
				wtiom = new WithTalkInOutModel();
				
				wtiom.setFROMSEQ(fromAccountSeq);
				// For an exit, the in/out sequence is the leaving account itself.
				wtiom.setINOUTSEQ(fromAccountSeq);
				wtiom.setINOUTTYPE("OUT");
				wtiom.setROOMSEQ(roomSeq);
				wtiom.setSENDDATE(sendDate);
				
				WithTalkInOutModel.CreateWithTalkInOut(wtiom);
			}
			
			// 룸 유무 체크
			if (WithTalkRoomModel.isExistRoom(roomSeq)) {
				
				// 내 친구 리스트에서 아는 사람이면 해당 이름 출력하고..
				FriendModel fm = new FriendModel();
				fm = FriendModel.getFriendDataBySeq(fromAccountSeq);
				
				// Without a nickname the method returns right after recording the exit: no message
				// is stored, no room removal or broadcast happens, and the account stays among the
				// room's joiners.
				if(fm.getNICKNAME().isEmpty()){
					// 닉네임이 없으면 퇴장메시지를 남기지 않는다
					return;
				}
				
				wtm.setISFILE("N");
				wtm.setISSYSTEM("Y");
				wtm.setISVIEW("Y");
				wtm.setSENDDATE(sendDate);
				wtm.setMSGTYPE("02");

				// Sender, name, body and place all come from the friend row rather than from the
				// notice.
				wtm.setSENDERSEQ(fm.getFRIENDSEQ());
				wtm.setNAME(fm.getNICKNAME());

				wtm.setMSGBODY(fm.getNICKNAME());
				wtm.setSENDPLACE(fm.getLASTPLACE());

				wtm = WithTalkModel.insertDatabase(wtm);
				msgseq = wtm.getMSGSEQ();
				
				// 퇴장한 계정을 룸에서 뺀다
				outFromRoom();
				
				// 브로드 캐스트를 쏜다
				doBroadcast();
			}
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wtm);
		}
	}

	/**
	 * 퇴장메시지를 보내는 계정을 room에서 삭제한다
	 * 
	 * @throws Exception
	 */
	private void outFromRoom() throws Exception {
		// Removes only the leaving account, by its sequence, from this room's joiners.
		WithTalkRoomModel.deleteJoiners(fromAccountSeq, roomSeq);
	}

	private void doBroadcast() {
		// Sends the exit action with msgseq, plus roomSeq and fromAccountSeq re-read from the JSON
		// body, and then the main action with no extras.
		Intent itnt = new Intent("com.mellevan.WITH_TALK_OUT_INTENT");

		itnt.putExtra("msgseq", msgseq);
		itnt.putExtra("roomSeq", JSONUtil.getBodyValue(jobj, "roomSeq"));
		itnt.putExtra("fromAccountSeq", JSONUtil.getBodyValue(jobj, "fromAccountSeq"));

		LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

		// 메인 업데이트를 위한 브로드 캐스트
		itnt = new Intent("com.mellevan.MAIN_INTENT");
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
	}
}
