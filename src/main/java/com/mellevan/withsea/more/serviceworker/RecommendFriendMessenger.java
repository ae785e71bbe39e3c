/*
 * Builds the recommend-friend request from a string of phone numbers stored by init. work puts the
 * work name and account sequence in the header and the numbers in the phoneNumbers body field.
 * WSSMessgeMaker then produces the JSON using the recommend-friend body class.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.friend.WSPrtclRecommendFriendRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class RecommendFriendMessenger implements WSSMessenger 
{
	private Context ctx;
	/**
	 * Set only by init; without an init call, work passes null as phoneNumbers.
	 */
	private String phones; 
	
	public RecommendFriendMessenger(Context context)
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
			
			// An exception after this line returns this empty object, while one thrown while
			// reading the account sequence returns null.
			cbjson = new JSONObject();
			WSSMessgeMaker mm = new WSSMessgeMaker();
			mm.setHeader("work", "recommendFriendRequest");
			mm.setHeader("accountSeq", accountseq);
			mm.setBody("phoneNumbers", phones);
			
			cbjson = mm.getMESSAGE(WSPrtclHeader.class, WSPrtclRecommendFriendRequest.class);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return cbjson;
	}

}
