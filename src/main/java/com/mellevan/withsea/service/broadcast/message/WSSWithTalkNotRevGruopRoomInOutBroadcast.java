/*
 * Stores a group room entry or exit notice and acknowledges it to the server. A notice already
 * stored for the same room, sender and date is only acknowledged. Otherwise the room is created
 * from the comma-separated group user list, a system message is inserted (type 08 for IN, 09 for
 * any other kind), the sender's join flag is set, and the acknowledgement is sent. A main-screen
 * refresh is broadcast only when isLast is set and the room is not the one currently open.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkGroupRoomInOutResponseWorker;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class WSSWithTalkNotRevGruopRoomInOutBroadcast {

	private Context ctx;
	private JSONObject jobj;
	private String roomSeq;
	private WSService service;
	/**
	 * Set by the caller; when true, a newly stored notice is followed by the main refresh
	 * broadcast.
	 */
	private boolean isLast = false;
	
	public WSSWithTalkNotRevGruopRoomInOutBroadcast(Context ctx, JSONObject jobj, WSService service, boolean isLast) {
		this.ctx = ctx;
		this.jobj = jobj;
		this.service = service;
		this.isLast = isLast;
	}
	
	public void doProcess() throws WSException{
		try{
			insertGroupMessage();
		}catch (Exception e){
			throw new WSException(e);
		}
	}
	
	/**
	 * 메시지를 작성하고 그룹방 참여상태를 갱신하고..  수신됐음을 서버에 알려주고..  메인 브로드캐스트로 갱신시키고...
	 * @throws WSException
	 */
	private void insertGroupMessage() throws WSException {
		try {
			roomSeq = JSONUtil.getBodyValue(jobj, "roomSeq");
			String senderSeq = JSONUtil.getBodyValue(jobj, "senderSeq");
			String receiverSeq = JSONUtil.getBodyValue(jobj, "receiverSeq");
			String date = JSONUtil.getBodyValue(jobj, "date");
			String msgKind = JSONUtil.getBodyValue(jobj, "msgKind");
			String groupUser = JSONUtil.getBodyValue(jobj, "groupUser");
			String join = JSONUtil.getBodyValue(jobj, "join");
			
			String msgType;
			// Only the exact kind "IN" maps to 08; any other value, such as "OUT", maps to 09 and
			// leads to join flag N below.
			if(msgKind.equals("IN")){
				msgType = "08";
			}else{
				msgType = "09";
			}
			
			// The duplicate check uses the fixed send-message sequence "1", the same value written
			// by setSENDMSGSEQ below, so a re-delivered notice is recognised.
			if(WithTalkModel.hasMessage(roomSeq, senderSeq, "1", date)){
				// 이미 저장된 입퇴장 메시지면 수신 응답만 보내고 무시한다
				sendResponse(roomSeq, receiverSeq, msgKind, date);
				return;
			}else{
				String myAccountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
				
				// ROOM 정보를 앱에 작성해준다.
				ArrayList<String> groupUserList = new ArrayList<String>(Arrays.asList(groupUser.split(",")));
				// groupUser is split on commas, so "1,2,3" gives [1,2,3]; String.split keeps inner
				// empty entries but drops trailing ones.
				WithTalkRoomModel.createRoom(myAccountseq, groupUserList, roomSeq, "G", join);
				
				// 입퇴장 메시지 인서트 해준다.
				WithTalkModel wtm = new WithTalkModel();
				wtm.setROOMSEQ(roomSeq);
				wtm.setISFILE("N");
				wtm.setISSYSTEM("Y");
				wtm.setISVIEW("Y");
				wtm.setSENDDATE(date);
				wtm.setMSGTYPE(msgType);
				wtm.setSENDERSEQ(senderSeq);
				wtm.setSENDMSGSEQ("1");
				// The message body is a single fixed resource string, the same for entry and exit.
				wtm.setMSGBODY(ctx.getResources().getString(R.string.msg_system_msg_location_change));
				
				WithTalkModel.insertDatabase(wtm);
				
				String isJoin = "N";
				if(msgKind.equals("IN")){
					isJoin = "Y";
				}
				// 들어왔으면 Join : Y, 나갔으면 Join : N
				WithTalkModel.updateWithTalkGroupRoomStatus(roomSeq, senderSeq, isJoin);				
				
				// 메시지를 수신했음을 서버에 알려준다.
				sendResponse(roomSeq, receiverSeq, msgKind, date);
				
				if(isLast){
					doBroadCastMain();
				}
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Acknowledges the notice by running a fresh response worker on the service; both the
	 * duplicate path and the new path call it.
	 */
	private void sendResponse(String roomSeq, String receiverSeq, String msgKind, String date) throws WSException{
		try{
			
			// 수신했음을 서버에 알려준다.
			WithTalkGroupRoomInOutResponseWorker worker = new WithTalkGroupRoomInOutResponseWorker(ctx);
			worker.init(roomSeq, receiverSeq, msgKind , date);
			worker.doWork(service);
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	private void doBroadCastMain() throws WSException{
		try{
			// No broadcast is sent when this room matches the room the room screen reports as
			// current.
			if (!roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
				Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
				itnt.putExtra("mainDataType", "message");

				LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
			}
		}catch(Exception e){
			throw new WSException(e);
		}
	}
}
