/*
 * Handles an incoming room-entry notice. doProcess reads the room, sender and joiner fields from
 * the JSON body, builds the joiner lists, adds unknown joiners to the friend table, hands a
 * withTalkInCb acknowledgement to the service, and then stores the entry, in that fixed order.
 * Entry storage is deduplicated by an IN record keyed on room, sender and send date, so a repeated
 * notice stops before any system message is written. When the room exists locally and at least one
 * new joiner yields a name, a type 01 system message is inserted, missing members are added to the
 * room, and two local broadcasts follow. The instance fields are shared state: initVariables fills
 * them, and every later step reads them, including the callback messenger.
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
import com.mellevan.withsea.protocol.roomin.WSPrtclWithTalkInCallback;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 방입장
 */
public class WSSWithTalkInBroadcast {
	private Context ctx = null;
	private JSONObject jobj = null;
	private WSService service = null;

	/**
	 * The signed-in user's account sequence, read from the status store; it serves as the
	 * accountSeq header and as receiveSeq in the acknowledgement.
	 */
	private String accountseq;
	private String roomSeq;
	private String fromAccountSeq;
	private String fromAccountId;
	private String fromAccountName;
	private String sendDate;
	/**
	 * Raw joiner strings, with sequences and ids separated by commas and names by newlines;
	 * makeList splits them into lists that the code pairs by index.
	 */
	private String newJoinersSeq;
	private String newJoinersId;
	private String newJoinersName;
	private String oldJoinersSeq;
	private String oldJoinersId;
	private String oldJoinersName;
	/**
	 * Sequence of the stored entry message; it stays empty unless inputMessage inserts one, and
	 * doBroadcast sends it.
	 */
	private String msgseq = "";
	/**
	 * Room members as read in initVariables, before inputToRoom changes the room; inputToRoom
	 * compares against it to decide who to add.
	 */
	List<String> joinSeqList;
	
	ArrayList<String> newJoinersSeqList;
	ArrayList<String> newJoinersIdList;
	ArrayList<String> newJoinersNameList;
	/**
	 * After makeList, these old-joiner lists hold old joiners, then new joiners, then the sender,
	 * forming the full participant set used by inputFriend and inputToRoom.
	 */
	ArrayList<String> oldJoinersSeqList;
	ArrayList<String> oldJoinersIdList;
	ArrayList<String> oldJoinersNameList;

	/**
	 * Builds the acknowledgement when the service runs it, reading the fields set by
	 * initVariables, so sendReceive must come after initVariables. On failure the exception is
	 * saved and the empty JSONObject created first is returned.
	 */
	private WSSMessenger callbackMessenger = new WSSMessenger() {

		@Override
		public JSONObject work(WSSData wssd) {
			JSONObject cbjson = null;

			try {
				cbjson = new JSONObject();
				WSSMessgeMaker maker = new WSSMessgeMaker();

				maker.setHeader("work", "withTalkInCb");
				maker.setHeader("accountSeq", accountseq);
				

				maker.setBody("roomSeq", roomSeq);
				maker.setBody("fromAccountSeq", fromAccountSeq);
				maker.setBody("receiveSeq", accountseq);
				maker.setBody("sendDate", sendDate);

				cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclWithTalkInCallback.class);
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}

			return cbjson;
		}
	};

	public WSSWithTalkInBroadcast(Context ctx, JSONObject jobj, WSService service) {
		this.ctx = ctx;
		this.jobj = jobj;
		this.service = service;
	}

	/**
	 * Order matters: makeList needs the strings from initVariables, inputFriend needs the merged
	 * lists, and inputMessage relies on joinSeqList having been read before members are added. Any
	 * failure is wrapped in WSException.
	 */
	public void doProcess() throws WSException {
		try {
			initVariables();
			makeList();
			inputFriend();
			sendReceive();
			inputMessage();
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
			roomSeq = JSONUtil.getBodyValue(jobj, "roomSeq");
			fromAccountSeq = JSONUtil.getBodyValue(jobj, "fromAccountSeq");
			fromAccountId = JSONUtil.getBodyValue(jobj, "fromAccountId");
			fromAccountName = JSONUtil.getBodyValue(jobj, "fromAccountName");
			sendDate = JSONUtil.getBodyValue(jobj, "sendDate");
			
			newJoinersSeq = JSONUtil.getBodyValue(jobj, "newJoinersSeq");
			newJoinersId = JSONUtil.getBodyValue(jobj, "newJoinersId");
			newJoinersName = JSONUtil.getBodyValue(jobj, "newJoinersName");
			
			oldJoinersSeq = JSONUtil.getBodyValue(jobj, "oldJoinersSeq");
			oldJoinersId = JSONUtil.getBodyValue(jobj, "oldJoinersId");
			oldJoinersName = JSONUtil.getBodyValue(jobj, "oldJoinersName");
			
			joinSeqList = WithTalkRoomModel.getJoinsSeqList(roomSeq);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	
	private void makeList(){
		// splitByWholeSeparator treats adjacent separators as one, so "12,,34" gives ["12", "34"];
		// wrapping the result in ArrayList makes the fixed-size Arrays.asList list growable for
		// the addAll calls below.
		newJoinersSeqList = new ArrayList<String>(Arrays.asList(StringUtils.splitByWholeSeparator(newJoinersSeq, ",")));
		newJoinersIdList = new ArrayList<String>(Arrays.asList(StringUtils.splitByWholeSeparator(newJoinersId, ",")));
		newJoinersNameList = new ArrayList<String>(Arrays.asList(StringUtils.splitByWholeSeparator(newJoinersName, "\n")));
		
		oldJoinersSeqList = new ArrayList<String>(Arrays.asList(StringUtils.splitByWholeSeparator(oldJoinersSeq, ",")));
		oldJoinersIdList = new ArrayList<String>(Arrays.asList(StringUtils.splitByWholeSeparator(oldJoinersId, ",")));
		oldJoinersNameList = new ArrayList<String>(Arrays.asList(StringUtils.splitByWholeSeparator(oldJoinersName, "\n")));
		
		// New joiners are appended after old ones and the sender is appended last; for example old
		// 1,2 plus new 3 plus sender 9 gives [1,2,3,9]. Duplicates are kept.
		oldJoinersSeqList.addAll(newJoinersSeqList);
		oldJoinersIdList.addAll(newJoinersIdList);
		oldJoinersNameList.addAll(newJoinersNameList);
		
		oldJoinersSeqList.add(fromAccountSeq);
		oldJoinersIdList.add(fromAccountId);
		oldJoinersNameList.add(fromAccountName);
	}
	
	
	/**
	 * 이 사람들은 아는 사람이 아닐 수 있으므로 친구목록에 minimal data로 insert시킨다.
	 * @throws Exception
	 */
	private void inputFriend() throws Exception{
		for(int i=0; i < oldJoinersSeqList.size(); i++){
			String fseq = oldJoinersSeqList.get(i);
			String fid = oldJoinersIdList.get(i);
			String fname = oldJoinersNameList.get(i);
			
			// The user's own account and already-known friends are skipped; every other
			// participant is stored as a minimal friend row with status 5, not favourite, and the
			// received name used as the nickname.
			if(fseq.equals(accountseq) || FriendModel.isExistAccountFriend(fseq)){
				
			}else{
				FriendModel friendModel = new FriendModel();
				friendModel.setACCOUNTSEQ(accountseq);
				friendModel.setNAME(fname);
				friendModel.setID(fid);
				friendModel.setSTATUS("5");
				friendModel.setFRIENDSEQ(fseq);
				friendModel.setISFAVORITE("N");
				friendModel.setNICKNAME(fname);
				FriendModel.inputFriend(friendModel);
			}
		}
	}
	
	/**
	 * callback을 보낸다.
	 */
	private void sendReceive() {
		// The acknowledgement is handed to the service before inputMessage runs, so it is sent
		// even when the entry turns out to be already recorded.
		service.serviceWork(callbackMessenger);
	}
	

	/**
	 * 입장메시지를 저장한다
	 * 
	 * @exception WSException
	 */
	private void inputMessage() throws WSException {
		WithTalkModel wtm = new WithTalkModel();
		wtm.setROOMSEQ(roomSeq);
		
		try {
			// An existing IN record for this room, sender and send date marks a repeated notice;
			// returning here skips message insertion, the room update and the broadcasts.
			WithTalkInOutModel wtiom = WithTalkInOutModel.getModelByKey(roomSeq, fromAccountSeq, sendDate, "IN");

			if (wtiom != null) {
				// 이미 들어온 기록이 있음
				return;
			} else {
				// 없음. 기록을 위해 데이터 생성
				wtiom = new WithTalkInOutModel();
				
				wtiom.setFROMSEQ(fromAccountSeq);
				// INOUTSEQ stores the whole comma-separated new-joiner string rather than a single
				// sequence.
				wtiom.setINOUTSEQ(newJoinersSeq);
				wtiom.setINOUTTYPE("IN");
				wtiom.setROOMSEQ(roomSeq);
				wtiom.setSENDDATE(sendDate);
				
				WithTalkInOutModel.CreateWithTalkInOut(wtiom);
			}
			
			// 룸 유무 체크
			if (WithTalkRoomModel.isExistRoom(roomSeq)) {
				// 내 친구 리스트에 닉네임이 있으면 닉네임을, 아니면 전달받은 이름을 출력한다
				String insertJoinersName = "";
				
				// Builds one line per non-empty new joiner, using the friend-table nickname if set
				// and otherwise the name received at the same index. For example, joiners whose
				// nicknames are "A" and empty, with received names "X" and "Y", give "A\nY".
				for(int idx=0; idx < newJoinersSeqList.size(); idx++){
					if(newJoinersSeqList.get(idx) == null || newJoinersSeqList.get(idx).isEmpty()){
						continue;
					}
					
					FriendModel fm = new FriendModel();
					fm = FriendModel.getFriendDataBySeq(newJoinersSeqList.get(idx));
					
					String nickName;
					if(fm.getNICKNAME().isEmpty()){
						nickName = newJoinersNameList.get(idx);
					}else{
						nickName = fm.getNICKNAME();
					}
					
					insertJoinersName += (insertJoinersName.isEmpty() ? nickName : "\n"+nickName);
				}

				// If no new joiner yields a name, nothing is inserted and no broadcast is sent.
				if (!insertJoinersName.isEmpty()) {
					wtm.setISFILE("N");
					wtm.setISSYSTEM("Y");
					wtm.setISVIEW("Y");
					wtm.setSENDDATE(sendDate);
					wtm.setMSGTYPE("01");

					wtm.setSENDERSEQ(fromAccountSeq);
					wtm.setNAME(fromAccountName);

					wtm.setMSGBODY(insertJoinersName);

					wtm = WithTalkModel.insertDatabase(wtm);
					// msgseq must be set before doBroadcast, which sends it.
					msgseq = wtm.getMSGSEQ();
					
					// 친구들을 룸으로 넣는다
					inputToRoom();
					
					// 브로드 캐스트를 쏜다
					doBroadcast();
				}
			}
		} catch (Exception e) {
			// The partly filled message model is attached to the exception through
			// setExceptionData.
			throw new WSException(e).setExceptionData(wtm);
		}
	}

	/**
	 * 아직 room에 없는 참여자 계정들을 room에 넣는다
	 * 
	 * @throws WSException
	 */
	private void inputToRoom() throws WSException {
		try {
			List<String> addlist = new ArrayList<String>();
			
			for(String inviteseq : oldJoinersSeqList){
				// Every participant missing from the member list read in initVariables, the sender
				// included, is collected and passed to addJoiners in one call.
				if(!joinSeqList.contains(inviteseq)){
					addlist.add(inviteseq);
				}
			}
			
			// 조인스에 없으면 추가해준다.
			WithTalkRoomModel.addJoiners(addlist, roomSeq);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void doBroadcast() {
		// Sends the room-entry action with msgseq and roomSeq, re-read from the JSON body, and
		// then the main action with no extras.
		Intent itnt = new Intent("com.mellevan.WITH_TALK_IN_INTENT");

		itnt.putExtra("msgseq", msgseq);
		itnt.putExtra("roomSeq", JSONUtil.getBodyValue(jobj, "roomSeq"));

		LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

		// 메인 업데이트를 위한 브로드 캐스트
		itnt = new Intent("com.mellevan.MAIN_INTENT");
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
	}
}
