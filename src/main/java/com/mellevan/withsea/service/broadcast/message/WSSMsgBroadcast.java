/*
 * Processes one incoming WithTalk chat message from the server. It records any point value, drops
 * messages from blocked senders, registers unknown participants as friends, makes sure the room
 * exists, stores the message and any file record, acknowledges receipt to the server, raises a
 * notification and sends local broadcasts so open screens can refresh. doProcess drives these
 * steps in a fixed order over fields that initMember fills from the MessageData, so each instance
 * handles a single message. The two anonymous messengers read those same fields when the service
 * runs them, to build the receipt and callback JSON. The isTotalMsg and isLastMsg flags let a
 * batch of messages put off its notification and room-list refresh until the last message.
 */
package com.mellevan.withsea.service.broadcast.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.member.PointModel;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.message.MessageCallBackData;
import com.mellevan.withsea.protocol.message.MessageData;
import com.mellevan.withsea.protocol.message.MessageReceiveResponseData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileRequestWorker;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkGroupCallBackMessenger;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WSSMsgBroadcast {
	private Context ctx;
	private MessageData md;
	private WSService service;
	
	private String accountseq;
	private String sendMsgSeq;
	/**
	 * Local room id; createRoom may replace it, while sendRoomSeq keeps the server's value for
	 * replies.
	 */
	private String roomSeq;
	private String senderSeq;
	private String senderName;
	private String senderId;
	private String sendPlace;
	private String toAccountSeq;
	/**
	 * Everyone in the conversation except this account, built by makeToAccountList before friends
	 * are added or the room is created.
	 */
	private ArrayList<String> toAccountSeqList;
	private String sendDate;
	private String roomKind;
	/**
	 * "N" or empty selects addFriend, "Y" selects addFriendPartner, and any other value adds no
	 * friends.
	 */
	private String fromPartner = "N";
	private String serverStatus = "";
	private String msgBody;
	private String forRelay;
	private String sendRoomSeq;
	
	private WithTalkModel wtm;
	
	private boolean isTotalMsg = false;
	private boolean isLastMsg = false;
	
	/**
	 * Builds the "msgcb" callback JSON with status "03" for one-to-one rooms when the room is on
	 * screen; returns null and logs the error if building fails.
	 */
	private WSSMessenger callbackMessenger = new WSSMessenger() {
		@Override
		public JSONObject work(WSSData wssd) {
			MessageCallBackData md;
			JSONObject cbjson = null;
			
			try {
				md = new MessageCallBackData();
				
				md.header.work = "msgcb";
				md.header.accountSeq = accountseq;
				md.body.fromAccountSeq = senderSeq;
				md.body.toAccountSeq = StringUtils.join(toAccountSeqList, ",");
				md.body.msgSeq = sendMsgSeq;
				md.body.roomSeq = sendRoomSeq;
				md.body.status = "03";
				md.body.cbPlace = WSUtil.getStatus(WSStatusTypeEnum.placeName);
				md.body.msgType = "WithTalk";
				
				cbjson = new JSONObject(new Gson().toJson(md));
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			
			return cbjson;
		}
	};
	
	/**
	 * Builds the "messageRR" receipt JSON for non-group rooms, naming this account as receiver and
	 * echoing the server's room and message ids and forRelay.
	 */
	private WSSMessenger receiveResponseMessenger = new WSSMessenger() {
		@Override
		public JSONObject work(WSSData wssd) {
			MessageReceiveResponseData md = null;
			JSONObject cbjson = null;
			
			try {
				md = new MessageReceiveResponseData();
				
				md.header.work = "messageRR";
				md.header.accountSeq = accountseq;
				md.body.roomSeq = sendRoomSeq;
				md.body.msgSeq = sendMsgSeq;
				md.body.senderSeq = senderSeq;
				md.body.receiverSeq = accountseq;
				md.body.msgType = "WithTalk";
				md.body.forRelay = forRelay;
				
				cbjson = new JSONObject(new Gson().toJson(md));
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			
			return cbjson;
		}
	};
	
	/**
	 * Only stores the arguments; all message fields are read later in doProcess.
	 */
	public WSSMsgBroadcast(
			Context ctx, MessageData md, WSService service, 
			boolean isTotalMsg, boolean isLastMsg) {
		this.ctx = ctx;
		this.md = md;
		this.service = service;
		this.isTotalMsg = isTotalMsg;
		this.isLastMsg = isLastMsg;
	}
	
	/**
	 * The steps run in order and depend on each other: friends are added before the room is
	 * created, and the model is filled before it is inserted. Any failure is wrapped in a
	 * WSException.
	 */
	public void doProcess() throws WSException {
		try {
			initMember();
			setPoint();
			
			if (FriendModel.checkBlockFriendInCache(senderSeq)) {
				// blocked sender: only advance the sync date and acknowledge, nothing is stored
				WSUtil.setLastSyncDateTime(sendDate);
				
				this.responseToServer(false);
				
				return;
			}
			
			makeToAccountList();
			
			if (fromPartner.isEmpty() || fromPartner.equals("N")) {
				this.addFriend();
			} else if (fromPartner.equals("Y")) {
				this.addFriendPartner();
			}
			
			// Must run before hasMsg and setWithTalkModel, which use the roomSeq it returns.
			this.createRoom();
			
			// A message that is already stored is only acknowledged again, and only when someone
			// else sent it, so the server can stop resending it. No notification or broadcast is
			// raised for it.
			if (this.hasMsg()) {
				if (!accountseq.equals(senderSeq)) {
					this.responseToServer(true);
				}
				
				return;
			}
			
			// A message with this marker cancels a pending migration: a call log in status "6" for
			// the room is set to "1", the room is removed from and refreshed in the adapter
			// manager, and listeners are told.
			if (msgBody.contains("*C@A#N$N%O^T&T*R(A)N_S+F!E@R*")) { 
				CallLogModel cm = CallLogModel.getModelByRoomSeq(roomSeq);

				if (cm != null && cm.getSTATUS().equals("6")) {
					CallLogModel.updateStatus(cm.getPERSONALSEQ(), cm.getQUESTIONSEQ(), roomSeq, "1");
					
					WithTalkRoomAdapterManager.getInstance().delete(roomSeq);
					WithTalkRoomAdapterManager.getInstance().update(roomSeq);
					
					Intent itnt = new Intent("com.mellevan.COUNSELOR_SHIP_MIGRATION_CANCEL_INTENT");
					itnt.putExtra("roomseq", roomSeq);
					LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
				}
			}
			
			this.setWithTalkModel();
			
			// A message sent by this account from another place is stored as already sent and
			// viewed.
			if (!accountseq.equals(senderSeq)) {
				if (roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
					this.inRoom();
				} else {
					this.notInRoom();
				}
			} else {
				wtm.setSENDSTATUS("2");
				wtm.setISVIEW("Y");
			}

			// The sync timestamp moves forward only after the insert succeeds, so a failed message
			// is fetched again on the next sync.
			try {
				wtm = WithTalkModel.insertDatabase(wtm);
				
				WSUtil.setLastSyncDateTime(wtm.getSENDDATE());
			} catch(Exception e) {
				throw new WSException(e).setExceptionData(wtm);
			}
			
			// Both steps use the MSGSEQ set on the model returned by insertDatabase.
			this.insertFile();
			this.requestThumb();
			
			if (!accountseq.equals(senderSeq)) {
				this.responseToServer(true);
			}
			
			try {
				// A single message always notifies; in a batch, only the last message notifies.
				if (!isTotalMsg) {
					WSSMsgNotification broadcastNoti = new WSSMsgNotification(ctx);
					broadcastNoti.sendNoti(roomSeq, wtm.getMSGSEQ(), "WithTalk");
				} else if (isLastMsg) {
					WSSMsgNotification broadcastNoti = new WSSMsgNotification(ctx);
					broadcastNoti.sendNoti(roomSeq, wtm.getMSGSEQ(), "WithTalk");
				}
			} catch (Exception e) {
				throw new WSException(e).setExceptionData(wtm);
			}
			
			this.doBroadCast();
			
			// At the end of a batch the whole room list is reset; after a single message only its
			// room is updated.
			if (isLastMsg) {
				this.doBroadCastMain();
				
				if (isTotalMsg) {
					WithTalkRoomAdapterManager.getInstance().reset();
				} else {
					WithTalkRoomAdapterManager.getInstance().update(wtm.getROOMSEQ());
				}
			}
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Group rooms queue their receipt in the shared WSSMsgResponseManager, and other rooms send
	 * receiveResponseMessenger right away. The read callback goes out only when withCallBack is
	 * true and the room is the one currently on screen.
	 */
	private void responseToServer(boolean withCallBack) throws WSException {
		try {
			if (roomKind.equals("G")) {
				WSSMsgResponseManager wSSMsgResponseManager = WSSMsgResponseManager.getInstance(accountseq, service);
				wSSMsgResponseManager.setResponseMessage(sendRoomSeq, sendMsgSeq, senderSeq);
			} else {
				service.serviceWork(receiveResponseMessenger);
			}
			
			if (roomSeq.equals(WithTalkRoomActivity.currentRoom)
					&& withCallBack) {
				if (roomKind.equals("G")) {
					WithTalkGroupCallBackMessenger messenger = new WithTalkGroupCallBackMessenger(ctx);
					messenger.init(roomSeq);
					service.serviceWork(messenger);
				} else {
					service.serviceWork(callbackMessenger);
				} 
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Must run first, since every later step reads these fields. A null fromPartner becomes "N".
	 */
	private void initMember() {
		accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		sendMsgSeq = md.body.msgSeq;
		// Both start as the server's room id.
		sendRoomSeq = roomSeq = md.body.roomSeq;
		senderSeq = md.body.fromAccountSeq;
		senderName = md.body.fromAccountName;
		senderId = md.body.fromAccountId;
		sendPlace = md.body.sendPlace;
		toAccountSeq = md.body.toAccountSeq;
		sendDate = md.body.sendDate;
		roomKind = md.body.roomKind;
		forRelay = md.body.forRelay;
		fromPartner = md.body.fromPartner;
		fromPartner = (fromPartner == null) ? "N" : fromPartner;
		serverStatus = md.body.status;
		msgBody = md.body.message;
		
		wtm = new WithTalkModel();
	}
	
	/**
	 * Stores a point record only when the message carries both a point and a point date.
	 */
	private void setPoint() throws WSException {
		try {
			String point = md.body.point;
			String pointDate = md.body.pointDate;
			PointModel pm;
			
			if (!StringUtils.isEmpty(point) && !StringUtils.isEmpty(pointDate)) {
				pm = new PointModel();
				pm.setCHECKDATE(pointDate);
				pm.setPOINT(point);
				
				PointModel.CreatePoint(pm);
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Example: toAccountSeq "10,20", sender "30", this account "20" gives [10, 30]. remove takes
	 * out only the first match, so a duplicate id stays in the list.
	 */
	private void makeToAccountList() {
		toAccountSeqList = new ArrayList<>(Arrays.asList(toAccountSeq.split(",")));

		toAccountSeqList.add(senderSeq);
		toAccountSeqList.remove(accountseq);
	}
	
	/**
	 * Looks the message up by room, sender, server message id and send date.
	 */
	private boolean hasMsg() throws WSException {
		try {
			return WithTalkModel.hasMessage(roomSeq, senderSeq, sendMsgSeq, sendDate);
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Partner messages add only the sender as a friend, then request their profile and status.
	 */
	private void addFriendPartner() throws WSException {
		FriendModel friendModel;
		
		try {
			if (!FriendModel.checkHasFriendInCache(senderSeq)) {
				friendModel = new FriendModel();
				friendModel.setACCOUNTSEQ(accountseq);
				friendModel.setNAME(senderName);
				friendModel.setNICKNAME(senderName);
				friendModel.setID(senderId);
				friendModel.setSTATUS("5");
				friendModel.setFRIENDSEQ(senderSeq);
				friendModel.setISFAVORITE("N");
				friendModel.setLASTPLACE(sendPlace);
				friendModel.setLASTPLACEDATE(sendDate);
				friendModel.setISPARTNER(fromPartner);
				
				FriendModel.inputFriend(friendModel);
				
				ProfileRequestWorker worker = new ProfileRequestWorker(ctx);
				worker.init(senderSeq, ProfileRequestWorker.ProfileRequestWorkerType.ONE);
				worker.doWork(service);
				
				StatusSyncWorker sworker = new StatusSyncWorker(ctx);
				sworker.init(senderSeq);
				sworker.doWork(service);
			}
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Each participant not yet cached is added with status "5", then a profile and status sync is
	 * started for them. Only the sender gets a name, id and place; the others are stored with
	 * empty strings and marked as not partners.
	 */
	private void addFriend() throws WSException {
		FriendModel friendModel = null;
		String friendName = "";
		String friendId = "";
		String friendPlace = "";
		
		try {
			for (String seq : toAccountSeqList) {
				if (!FriendModel.checkHasFriendInCache(seq)) {
					friendName = (seq.equals(senderSeq)) ? senderName : "";
					friendId = (seq.equals(senderSeq)) ? senderId : "";
					friendPlace = (seq.equals(senderSeq)) ? sendPlace : "";
					
					friendModel = new FriendModel();
					friendModel.setACCOUNTSEQ(accountseq);
					friendModel.setNAME(friendName);
					friendModel.setNICKNAME(friendName);
					friendModel.setID(friendId);
					friendModel.setSTATUS("5");
					friendModel.setFRIENDSEQ(seq);
					friendModel.setISFAVORITE("N");
					friendModel.setLASTPLACE(friendPlace);
					friendModel.setLASTPLACEDATE(sendDate);
					friendModel.setISPARTNER(fromPartner);
					
					if (seq.equals(senderSeq)) {
						friendModel.setISPARTNER(fromPartner);
					} else {
						friendModel.setISPARTNER("N");
					}
					
					FriendModel.inputFriend(friendModel);
					
					ProfileRequestWorker worker = new ProfileRequestWorker(ctx);
					worker.init(seq, ProfileRequestWorker.ProfileRequestWorkerType.ONE);
					worker.doWork(service);
					
					StatusSyncWorker sworker = new StatusSyncWorker(ctx);
					sworker.init(seq);
					sworker.doWork(service);
				}
			}
		} catch(Exception e) {
			// Attaches the last friend model that was built, or null if the error came before the
			// first one.
			throw new WSException(e).setExceptionData(friendModel);
		}
	}
	
	private void createRoom() throws WSException {
		try {
			roomSeq = WithTalkRoomModel.createRoom(accountseq, toAccountSeqList, roomSeq, roomKind, null);
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Message type follows the file flag and kind: "WFVF" gives "14", "WFMD" gives "15", any other
	 * file gives "05", and a non-file message gives "00".
	 */
	private void setWithTalkModel() throws WSException {
		try {
			wtm.setROOMSEQ(roomSeq);
			wtm.setSENDMSGSEQ(sendMsgSeq);
			wtm.setSENDERSEQ(senderSeq);
			wtm.setSENDDATE(sendDate);
			wtm.setNAME(senderName);
			wtm.setISSYSTEM("N");
			wtm.setSENDPLACE(sendPlace);
			wtm.setMSGBODY(msgBody);
			wtm.setISFILE(md.body.isFile);
			wtm.setFILEKIND(md.body.fileKind);
			wtm.setFILENAME(md.body.fileName);
			wtm.setLATITUDE(md.body.latitude);
			wtm.setLONGITUDE(md.body.longitude);
			
			// An empty server status is skipped, so the model keeps whatever default it already
			// has.
			if (!StringUtils.isEmpty(serverStatus)) {
				wtm.setSERVERSTATUS(serverStatus);
			}
			
			if (wtm.getISFILE().equals("Y")) {
				if (wtm.getFILEKIND().equals("WFVF")) {
					wtm.setMSGTYPE("14");
				} else if (wtm.getFILEKIND().equals("WFMD")) {
					wtm.setMSGTYPE("15");
				} else {
					wtm.setMSGTYPE("05");
				}
			} else {
				wtm.setMSGTYPE("00");
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Used when the room is open on screen: the message is marked viewed with send status "5".
	 */
	private void inRoom() throws WSException {
		try {
			wtm.setISVIEW("Y");
			wtm.setSENDSTATUS("5");
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Used when the room is not open: send status "4" and unread.
	 */
	private void notInRoom() throws WSException {
		try {
			wtm.setSENDSTATUS("4");
			wtm.setISVIEW("N");
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Adds a file row only when hasFileInfo returns true for the room and the message id that was
	 * assigned on insert.
	 */
	public void insertFile() throws WSException {
		WithTalkFileModel wtfm = null;
		
		try {
			if (wtm.getISFILE().equals("Y")) {
				boolean isNotFile = WithTalkFileModel.hasFileInfo(wtm.getROOMSEQ(), wtm.getMSGSEQ());
				
				if (isNotFile) {
					wtfm = new WithTalkFileModel();
					wtfm.setFILEKIND(wtm.getFILEKIND());
					wtfm.setFILENAME(wtm.getFILENAME());
					wtfm.setMSGSEQ(wtm.getMSGSEQ());
					wtfm.setROOMSEQ(wtm.getROOMSEQ());
					
					WithTalkFileModel.insertDatabase(wtfm);
				}
			}
		} catch(Exception e) {
			throw new WSException(e).setExceptionData(wtfm);
		}
	}
	
	/**
	 * Starts a file request only for file kinds "WFTC_A" and "WFTG_B".
	 */
	public void requestThumb() throws WSException {
		try {
			if (wtm.getISFILE().equals("Y")) {
				if (wtm.getFILEKIND().equals("WFTC_A")
						|| wtm.getFILEKIND().equals("WFTG_B")) {
					WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(ctx);
					worker.init(wtm);
					worker.doWork(service);
				}
			}
		} catch(Exception e) {
			throw new WSException(e).setExceptionData(wtm);
		}
	}
	
	/**
	 * Sends the stored message id so that listeners can load the new message.
	 */
	public void doBroadCast() throws WSException {
		try {
			Intent itnt = new Intent("com.mellevan.WITHTALK_RECEIVE_INTENT");
			itnt.putExtra("messageSeq", wtm.getMSGSEQ());
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Tells the main screen to refresh its message data, but only when the message's room is not
	 * the one currently on screen.
	 */
	public void doBroadCastMain() throws WSException {
		try {
			if (!roomSeq.equals(WithTalkRoomActivity.currentRoom)) {
				Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
				itnt.putExtra("mainDataType", "message");
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
			}
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
}
