/*
 * Builds a monthly usage request for the current account. init stores year, month and the sync
 * flag. work picks the work name from the flag, puts the account sequence in both header and body,
 * and adds year and month. WSSMessgeMaker then produces JSON with the usage-request body class.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.stat.WSPrtclUsageRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class UsageMessenger implements WSSMessenger 
{
	private Context ctx;
	private String month, year;
	private boolean sync;
	
	public UsageMessenger(Context context) 
	{
		ctx = context;
	}
	
	public void init(String year, String month, boolean sync) 
	{
		this.year = year;
		this.month = month;
		this.sync = sync;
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
			// true gives usageRequest and false gives usageLocalRequest. For example, init(year,
			// month, false) sends usageLocalRequest with the same body fields as a synced request.
			if(sync)
			{
				mm.setHeader("work", "usageRequest");
			}
			else
			{
				mm.setHeader("work", "usageLocalRequest");
			}
			
			mm.setHeader("accountSeq", accountseq);
			mm.setBody("accountSeq", accountseq);
			mm.setBody("year", year);
			mm.setBody("month", month);

			cbjson = mm.getMESSAGE(WSPrtclHeader.class, WSPrtclUsageRequest.class);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return cbjson;
	}
	

}
