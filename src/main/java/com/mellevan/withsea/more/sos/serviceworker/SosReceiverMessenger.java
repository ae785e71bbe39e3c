/*
 * Builds the server message that reports the SOS receiver list for the current account. work puts
 * the request name and the account sequence, read from WSUtil status, in the header and the
 * comma-joined receivers in the body. WSSMessgeMaker then assembles the message against the header
 * and SOS-receiver protocol classes.
 */
package com.mellevan.withsea.more.sos.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.sos.WSPrtclSosReceiver;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class SosReceiverMessenger implements WSSMessenger{
	private String sosReceiver;
	
	public SosReceiverMessenger(String _sosReceiver){ 
		sosReceiver = _sosReceiver;
	}

	public JSONObject work(WSSData wssd){
		JSONObject cbjson = null;
		
		try{
			String accountseq =  WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			// If reading the account status fails, null is returned. If a later step fails, this
			// empty JSONObject is returned instead.
			cbjson = new JSONObject();
			WSSMessgeMaker maker = new WSSMessgeMaker();
			maker.setHeader("work", "sosReceiver");
			maker.setHeader("accountSeq", accountseq);
			maker.setBody("sosReceiver", sosReceiver);
			
			cbjson = maker.getMESSAGE(WSPrtclHeader.class,WSPrtclSosReceiver.class);
		}catch(Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return cbjson;
	}

}
