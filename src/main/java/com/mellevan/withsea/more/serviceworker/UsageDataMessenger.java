/*
 * Builds a monthly usage-volume request. The caller stores year, month, the sync flag and pik with
 * init. work chooses the work name from the flag and adds the account sequence to both header and
 * body. It then adds pik as vesselPik, month and year to the body, and converts the fields through
 * WSSMessgeMaker with the usage-volume body class.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.stat.WSPrtclUsageVolumeDataRequest;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class UsageDataMessenger implements WSSMessenger 
{
	private Context ctx;
	private String year, month, pik;
	private boolean sync;
	
	public UsageDataMessenger(Context context)
	{
		ctx = context;
	}
	
	public void init(String year, String month, boolean sync, String pik) 
	{
		this.year = year;
		this.month = month;
		this.sync = sync;
		this.pik = pik;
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
			// true selects volumeDataRequest; false selects usageLocalRequest, the same work name
			// UsageMessenger sends when its flag is false.
			if(sync)
			{
				mm.setHeader("work", "volumeDataRequest");
			}
			else
			{
				mm.setHeader("work", "usageLocalRequest");
			}
			
			mm.setHeader("accountSeq", accountseq);
			mm.setBody("accountSeq", accountseq);
			mm.setBody("vesselPik", pik);
			mm.setBody("month", month);
			mm.setBody("year", year);

			cbjson = mm.getMESSAGE(WSPrtclHeader.class, WSPrtclUsageVolumeDataRequest.class);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return cbjson;
	}
	

}
