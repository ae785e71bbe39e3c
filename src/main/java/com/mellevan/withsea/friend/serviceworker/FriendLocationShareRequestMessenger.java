/*
 * Builds the request to start sharing location with a friend. init sets friendSeq and must come
 * before work, and the account seq is read from WSUtil status at call time. Gson turns the
 * FriendLocationShareRequestData into JSON, which is reparsed as a JSONObject.
 */
package com.mellevan.withsea.friend.serviceworker;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class FriendLocationShareRequestMessenger implements WSSMessenger
{
	private String friendSeq;

	public FriendLocationShareRequestMessenger()
	{
	}

	public void init( String friendSeq )
	{
		this.friendSeq = friendSeq;
	}

	@Override
	public JSONObject work( WSSData wssd )
	{
		// Stays null if building fails, in which case the exception is recorded.
		JSONObject cbjson = null;
		
		try
		{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			FriendLocationShareRequestData data = new FriendLocationShareRequestData();
			data.header.accountSeq = accountseq;
			data.header.work = "friendLocationShareRequest";
			
			data.body.friendSeq = friendSeq;
			
			cbjson = new JSONObject(new Gson().toJson(data));
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
		
		return cbjson;
	}
}
