/*
 * Takes a snapshot of the stored SOS receivers when it is built and, when the service runs it,
 * sends them through SosReceiverMessenger.
 */
package com.mellevan.withsea.more.sos.serviceworker;

import android.text.TextUtils;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sos.SOSReceiverModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

public class SosReceiverWorker implements WSSWorker{
	private String sosReceiver;
	
	public SosReceiverWorker() throws WSException{
		try{
			// The list is read here, not in doWork, so a later change to the store is not sent.
			// For example, receivers ["a","b"] become "a,b".
			List<String> list = SOSReceiverModel.getSosReceiverList();
			String listString = TextUtils.join(",", list);
			sosReceiver = listString;
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}
	
	@Override
	public void doWork(WSService ws) {
		try {
			SosReceiverMessenger messenger = new SosReceiverMessenger(sosReceiver);
			ws.serviceWork(messenger);
		 } catch (Exception e) { WSUtil.saveExceptionInfo(new WSException(e)); }
	}




	
}
