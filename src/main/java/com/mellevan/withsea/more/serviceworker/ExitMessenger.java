/*
 * Builds the JSON request that asks for the current account to exit. work reads the stored account
 * sequence and fills the header of an ExitRequestData. It then serializes that object with Gson
 * and parses the text back into a JSONObject.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.exit.ExitRequestData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class ExitMessenger implements WSSMessenger 
{
	private Context ctx;
	
	public ExitMessenger(Context context)
	{
		ctx = context;
	}

	@Override
	public JSONObject work(WSSData wssData) 
	{
		// Stays null if any step throws, so on failure callers get null, never a partial message.
		JSONObject cbjson =  null;
		
		try 
		{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			ExitRequestData data = new ExitRequestData();
			data.header.work = "exitRequest";
			data.header.accountSeq = accountseq;
			cbjson = new JSONObject(new Gson().toJson(data));
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return cbjson;
	}
	

}
