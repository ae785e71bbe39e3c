/*
 * Builds the self-diagnosis response message. It sets the same header fields and senderSeq as
 * SelfDiagnosisMessenger and uses the same body class. It differs in using the work name
 * selfDiagnosisResponse and in sending no kind field.
 */
package com.mellevan.withsea.more.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.selfdiagnosis.WSPrtclSelfDiagnosis;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class SelfDiagnosisResponseMessenger implements WSSMessenger 
{
	private Context ctx;
	
	public SelfDiagnosisResponseMessenger(Context context)
	{	
		this.ctx = context;
	}

	@Override
	public JSONObject work(WSSData wssData) 
	{
		JSONObject objJson = null;
		
		try 
		{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			// An exception after this line leaves the empty object as the result; one thrown while
			// reading the account sequence leaves null.
			objJson = new JSONObject();
			WSSMessgeMaker mm = new WSSMessgeMaker();
			mm.setHeader("work", "selfDiagnosisResponse");
			mm.setHeader("accountSeq", accountseq);
			mm.setBody("senderSeq", accountseq);
			objJson = mm.getMESSAGE(WSPrtclHeader.class, WSPrtclSelfDiagnosis.class);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return objJson;
	}

	
}
