/*
 * Handles an incoming friend location-share message. It acknowledges the sender unless status is
 * "03", registers the sender as a friend when not cached, reuses or creates a private room, and
 * stores a talk message marked viewed or unviewed depending on whether that room is open. It then
 * posts a notification and broadcasts. doProcess fixes the order: initMember must fill the fields
 * that every later step and the callback read.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareCallBackData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareMsgData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class WSSLocationShareMsgBroadCast {
	private Context ctx;
	private FriendLocationShareMsgData md = null;
	private String accountseq;
	private String senderSeq;
	private String sendDate;
	private String senderId;
	private String senderName;
	private String sendPlace;
	private String requestDiv;
	private String roomSeq;
	private String forRelay;
	private ArrayList<String> toAccountSeqList;
	private WithTalkModel wtm;
	private String status;
	private WSService service;
	/**
	 * Builds the acknowledgment JSON when the service runs it, reading accountseq, senderSeq,
	 * sendDate and status at that time. On failure it logs and returns null.
	 */
	private WSSMessenger callbackMessenger = new WSSMessenger(){
		@Override
		public JSONObject work(WSSData wssd) {
			JSONObject cbjson = null;
			try {
				FriendLocationShareCallBackData data = new FriendLocationShareCallBackData();
				data.header.accountSeq = accountseq;
				data.header.work = "friendLocationShareMsgCB";
				data.body.fromAccountSeq = senderSeq;
				data.body.receiveSeq = accountseq;
				data.body.sendDate = sendDate;
				data.body.status = status;
				// Gson serializes the data object and the string is reparsed into a JSONObject.
				cbjson =  new JSONObject(new Gson().toJson(data));
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			return cbjson;
		}
	};
	public WSSLocationShareMsgBroadCast(Context ctx, FriendLocationShareMsgData md, WSService service) {
		this.ctx = ctx;
		this.md = md;
		this.service = service;
	}

	public void doProcess() throws WSException {
		try {
			initMember();
			makeToAccountList();
			sendReceive();
			addFriend();
			createRoom();
			// WithTalkRoomActivity.currentRoom is compared with the room seq that createRoom
			// resolved, so createRoom must run before this check.
			if (roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
				inRoom();
			} else {
				notInRoom();
			}
			setWithTalkModel();
		
			try {
				// The message seq comes from the row stored by setWithTalkModel, and a failure
				// carries wtm for diagnosis.
				new WSSMsgNotification(ctx).sendNoti(this.roomSeq, wtm.getMSGSEQ(),"WithTalk");
			} catch (Exception e) {
				throw new WSException(e).setExceptionData(wtm);
			}
			doBroadCast(); 

		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	private void sendReceive() {
		// This check runs before addFriend replaces an empty status with "01", so an empty status
		// still sends the acknowledgment.
		if (!status.equals("03")) {
			service.serviceWork(callbackMessenger);
		}
	}
	/**
	 * The list holds only the sender, minus the own account. If the sender is the own account, the
	 * list is empty, so addFriend inserts no one and createRoom receives an empty list.
	 */
	private void makeToAccountList() {
		toAccountSeqList = new ArrayList<String>();
		toAccountSeqList.add(senderSeq);
		toAccountSeqList.remove(accountseq);
	}
	private void inRoom() throws WSException {
		try {
			wtm.setISVIEW("Y");
			wtm.setSENDSTATUS("5");
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void notInRoom() throws WSException {
		try {
			wtm.setSENDSTATUS("4");
			wtm.setISVIEW("N");
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	private void initMember() {
		accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		senderSeq = md.body.fromAccountSeq;
		sendDate = md.body.sendDate;
		senderId = md.body.fromAccountId;
		senderName = md.body.fromAccountName;
		sendPlace = md.body.sendPlace;
		requestDiv = md.body.requestDiv;
		status = md.body.status;
		wtm = new WithTalkModel();
	}
	private void addFriend() throws WSException {
		FriendModel friendModel = null;
		try {
			for (String seq : toAccountSeqList) {
				// Only senders missing from the friend cache are inserted, and only those trigger
				// the profile request and status sync.
				if (!FriendModel.checkHasFriendInCache(seq)) {
					friendModel = new FriendModel();
					friendModel.setACCOUNTSEQ(accountseq);
					friendModel.setNAME(senderName);
					friendModel.setNICKNAME(senderName);
					friendModel.setID(senderId);
					friendModel.setSTATUS("5");
					friendModel.setFRIENDSEQ(seq);
					friendModel.setISFAVORITE("N");
					friendModel.setLASTPLACE(sendPlace);
					friendModel.setLASTPLACEDATE(sendDate);
					FriendModel.inputFriend(friendModel);
				
					ProfileRequestWorker worker = new ProfileRequestWorker(ctx);
					worker.init(seq, ProfileRequestWorker.ProfileRequestWorkerType.ONE);
					worker.doWork(service);
				
					StatusSyncWorker sworker = new StatusSyncWorker(ctx);
					sworker.init(seq);
					sworker.doWork(service);
				}
			}
			// An empty status is stored as "01" in the location-share confirmation.
			if(status.isEmpty()){
				status = "01";
			}
			FriendModel.setLocationShareFriendConfirm(senderSeq,status);
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(friendModel);
		}
	}
	private void createRoom() throws WSException {
		try {
			// An existing room with the sender is reused, and a new "P" room is created only when
			// none is found.
			roomSeq = WithTalkRoomModel.getRoomSeq(senderSeq);
			if (roomSeq == null) {
				roomSeq = WithTalkRoomModel.createRoom(accountseq, toAccountSeqList, null, "P", null);
			} 
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void setWithTalkModel() throws WSException {
		try {
			wtm.setROOMSEQ(roomSeq);
			wtm.setSENDERSEQ(senderSeq);
			wtm.setSENDDATE(sendDate);
			wtm.setNAME(senderName);
			wtm.setISSYSTEM("N");
			wtm.setSENDPLACE(sendPlace);
			// "REQ".equals tolerates a null requestDiv. Any value other than REQ, including null,
			// selects type "16" and the response text.
			if("REQ".equals(requestDiv)){
				wtm.setMSGTYPE("07");
				wtm.setMSGBODY(ctx.getResources().getString(R.string.msg_friend_location_reseive_message));
			}else{
				wtm.setMSGTYPE("16");
				wtm.setMSGBODY(ctx.getResources().getString(R.string.msg_friend_location_response_message));
			}
			// Reassigned because later steps read MSGSEQ from the returned model.
			wtm = WithTalkModel.insertDatabase(wtm);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	public void doBroadCast() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.WITHTALK_RECEIVE_INTENT");
			itnt.putExtra("messageSeq", wtm.getMSGSEQ());
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
			
			WithTalkRoomAdapterManager.getInstance().update(wtm.getROOMSEQ());
			
			// The main-screen message update is sent only when the room is not open, matching
			// notInRoom.
			if (!roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
				itnt = new Intent("com.mellevan.MAIN_INTENT");
				itnt.putExtra("mainDataType", "message");
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
