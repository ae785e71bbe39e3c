/*
 * Builds a self-diagnosis request whose kind is fixed at construction. work reads the stored
 * account sequence and uses it twice, as the header accountSeq and as the body senderSeq. It adds
 * the kind to the body, and WSSMessgeMaker turns the fields into JSON with the shared header class
 * and the self-diagnosis body class.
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

public class SelfDiagnosisMessenger implements WSSMessenger 
{
	private Context ctx;
	private String kind;
	
	public SelfDiagnosisMessenger(Context context, String kind)
	{	
		this.ctx = context;
		this.kind = kind;
	}

	@Override
	public JSONObject work(WSSData wssData) 
	{
		JSONObject objJson = null;
		
		try 
		{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			// If a later step throws, this empty object is returned; if reading the account
			// sequence throws, null is returned.
			objJson = new JSONObject();
			WSSMessgeMaker mm = new WSSMessgeMaker();
			mm.setHeader("work", "selfDiagnosis");
			mm.setHeader("accountSeq", accountseq);
			mm.setBody("senderSeq", accountseq);
			mm.setBody("kind", kind);
			objJson = mm.getMESSAGE(WSPrtclHeader.class, WSPrtclSelfDiagnosis.class);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return objJson;
	}

	
}
