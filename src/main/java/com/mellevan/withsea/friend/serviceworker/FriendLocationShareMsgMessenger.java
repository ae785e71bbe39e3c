/*
 * Builds the location-share notice. The sender's account seq, name and id come from WSUtil status,
 * the receiver seq comes from the constructor, and sendDate is empty. Gson serializes the data
 * object, which is then reparsed as a JSONObject.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareMsgData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class FriendLocationShareMsgMessenger implements WSSMessenger
{
	private Context ctx;

	private String receiveSeq;

	public FriendLocationShareMsgMessenger( Context ctx, String receiveSeq )
	{
		this.ctx = ctx;
		this.receiveSeq = receiveSeq;
	}


	@Override
	public JSONObject work( WSSData wssd )
	{
		JSONObject jsonobj = null;
		try{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			String id = WSUtil.getStatus(WSStatusTypeEnum.userid);
			String name = WSUtil.getStatus(WSStatusTypeEnum.name);
					
			FriendLocationShareMsgData md = new FriendLocationShareMsgData();
			
			md.header.work = "friendLocationShareMsg";
			md.header.accountSeq = accountseq;
			
			md.body.fromAccountSeq = accountseq;
			md.body.fromAccountName = name;
			md.body.fromAccountId = id;
			md.body.receiveSeq = receiveSeq;
			// Sent as an empty string rather than a date value.
			md.body.sendDate = "";
			
			jsonobj = new JSONObject(new Gson().toJson(md));
		} catch( Exception e ){
			
		}
		
		// Null whenever anything above throws, because the catch neither sets jsonobj nor records
		// the error.
		return jsonobj;
		
	}
}
