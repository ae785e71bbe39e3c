/*
 * Builds the usageShoreDone message for one month. init stores year and month. work puts the
 * account sequence in the header and year and month in the body, then WSSMessgeMaker produces JSON
 * with the usage-done body class. Unlike the usage requests, this message does not repeat the
 * account sequence in the body.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.stat.WSPrtclUsageShoreDone;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class UsageDoneMessenger implements WSSMessenger
{
	private Context ctx;
	/**
	 * Both stay null until init is called, and work sends them as they are.
	 */
	private String month, year;
	
	public UsageDoneMessenger(Context context) 
	{
		ctx = context;
	}
	
	public void init(String year, String month) 
	{
		this.year = year;
		this.month = month;
	}
	
	@Override
	public JSONObject work(WSSData wssData) 
	{
		JSONObject cbjson =  null;
		
		try 
		{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			// An exception after this line returns the empty object; one from reading the account
			// sequence returns null.
			cbjson = new JSONObject();
			WSSMessgeMaker mm = new WSSMessgeMaker();

			mm.setHeader("work", "usageShoreDone");
			mm.setHeader("accountSeq", accountseq);
			mm.setBody("year", year);
			mm.setBody("month", month);

			cbjson = mm.getMESSAGE(WSPrtclHeader.class, WSPrtclUsageShoreDone.class);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return cbjson;
	}
	

}
