/*
 * Builds the invite-friend request from a string of phone numbers. The caller stores the numbers
 * with init. work then sets the work name and account sequence as header fields and the numbers as
 * the phoneNumbers body field. Finally WSSMessgeMaker produces the JSON from the shared header
 * class and the invite body class.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.friend.WSPrtclInviteFriend;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class InviteFriendMessenger implements WSSMessenger 
{
	private Context ctx;
	/**
	 * Set only by init; if init is never called, work passes null as the phoneNumbers value.
	 */
	private String phones; 
	
	public InviteFriendMessenger(Context context)
	{
		ctx = context;
	}
	
	public void init(String phones) 
	{
		this.phones = phones;
	}

	@Override
	public JSONObject work(WSSData wssData) 
	{
		JSONObject cbjson =  null;
		
		try 
		{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			// If a later step throws, this empty object is returned; if reading the account
			// sequence throws, null is returned.
			cbjson = new JSONObject();
			WSSMessgeMaker mm = new WSSMessgeMaker();
			mm.setHeader("work", "inviteFriendRequest");
			mm.setHeader("accountSeq", accountseq);
			mm.setBody("phoneNumbers", phones);
			
			cbjson = mm.getMESSAGE(WSPrtclHeader.class, WSPrtclInviteFriend.class);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return cbjson;
	}

}
