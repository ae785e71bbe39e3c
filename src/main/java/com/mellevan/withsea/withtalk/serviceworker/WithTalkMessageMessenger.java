/*
 * Builds the JSON payload for one outgoing chat message. work copies the stored model's sequence,
 * room, body, file and machine fields into a MessageData and adds the sender's name, id and place
 * from the app status store. It then serializes the MessageData with Gson and rewraps it as a
 * JSONObject. Any exception, including a null roomkind, is logged and work returns null.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.protocol.message.MessageData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

//socket communication을 위한 message data를 만든다.
public class WithTalkMessageMessenger implements WSSMessenger {

	private Context ctx;
	private WithTalkModel wtm;
	private String roomkind;
	private String member;

	public WithTalkMessageMessenger(Context ctx, WithTalkModel wtm, String roomkind, String member)
	{
		this.ctx 	= ctx;
		this.wtm 	= wtm;
		this.roomkind = roomkind;
		this.member = member;
		
	}

	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject jsonobj = null;
		try {
			String accountseq = wtm.getSENDERSEQ();
			// toPartner becomes "Y" only when the room kind is "P" or "C" and
			// FriendModel.isPartnerFriend accepts the member string; any other room kind, or a
			// member that fails the check, leaves "N".
			String toPartner = "N";
			if((roomkind.equals("P") || roomkind.equals("C")) && FriendModel.isPartnerFriend(member))
			{
				toPartner = "Y";
			}
			
			String name  	  = WSUtil.getStatus(WSStatusTypeEnum.name);
			String placeName  = WSUtil.getStatus(WSStatusTypeEnum.placeName);
			String id  	  = WSUtil.getStatus(WSStatusTypeEnum.userid);
			//모델에 넣기 
			MessageData md = new MessageData();
			{
				md.body.msgSeq					= wtm.getMSGSEQ();
				md.body.roomSeq					= wtm.getROOMSEQ(); 
				md.body.message					= wtm.getMSGBODY();
				md.body.isFile					= wtm.getISFILE();
				md.body.fileKey					= wtm.getFILEKEY();
				md.body.roomKind				= roomkind;
				md.body.fromAccountName			= name;
				md.body.fromAccountId			= id;
				md.body.fromAccountPlace		= placeName;
				md.body.fromAccountSeq			= wtm.getSENDERSEQ();
				md.body.toAccountSeq			= member;
				// These are fixed for every call: the message is always typed "WithTalk" and
				// marked not for relay.
				md.body.msgType					= "WithTalk";
				md.body.forRelay				= "N";
				md.body.toPartner				= toPartner;
				md.body.machineKey 			 	= wtm.getMACHINEKEY();
				md.body.clientMsgSeq			= wtm.getCLIENTMSGSEQ();
				
				md.header.work 					= "message";
				// The header account comes from the model's sender sequence, the same value as
				// fromAccountSeq, not from the status store used for name and id.
				md.header.accountSeq 			= accountseq;
			}
			Gson gs = new Gson();
			// The JSON keys follow MessageData's Java field names under Gson's default naming.
			jsonobj = new JSONObject(gs.toJson(md));
		
 
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
		
		return jsonobj;
	}

}
