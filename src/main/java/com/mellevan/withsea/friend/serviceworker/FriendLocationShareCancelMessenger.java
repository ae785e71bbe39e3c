/*
 * Produces the JSON that cancels location sharing with one friend. The logged-in account seq read
 * from WSUtil status and the seq given at construction fill a FriendLocationShareCancelData, which
 * Gson serializes and JSONObject reparses.
 */
package com.mellevan.withsea.friend.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareCancelData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendLocationShareCancelMessenger implements WSSMessenger
{
	private Context ctx;

	private String receiveSeq;	

	public FriendLocationShareCancelMessenger( Context ctx, String receiveSeq )
	{
		this.ctx = ctx;
		this.receiveSeq = receiveSeq;
	}


	@Override
	public JSONObject work( WSSData wssd )
	{
		// Read on every call to work, so it reflects the account logged in at send time.
		String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		JSONObject jobj = null;
		try{
			FriendLocationShareCancelData data = new FriendLocationShareCancelData();
								
			data.header.work = "friendLocationShareCancel";
			data.header.accountSeq = accountseq;
			data.body.accountSeq = accountseq;
			// The constructor's receiveSeq is sent under the body field friendSeq.
			data.body.friendSeq = receiveSeq;
			
			jobj = new JSONObject(new Gson().toJson(data));
		}catch( JSONException e ){
			e.printStackTrace();
		}
		
		return jobj;
	}
}
