/*
 * Carries the five SOS values until doWork, which wraps them in a SosSendMessenger in the order
 * the constructor received them and passes it to the service's serviceWork.
 */
package com.mellevan.withsea.sos.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class SosSendWorker implements WSSWorker {
	private String latitude, longitude;
	private String msgBody;
	private String senderStatus;
	private String sosReceiver;
	
	public SosSendWorker(String latitude, String longitude, String msgBody, String senderStatus, String sosReceiver) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.msgBody = msgBody;
		this.senderStatus = senderStatus;
		this.sosReceiver = sosReceiver;
	}

	@Override
	public void doWork(WSService ws) {
		try {
			SosSendMessenger messenger = new SosSendMessenger(latitude, longitude, msgBody, senderStatus, sosReceiver);
			ws.serviceWork(messenger);
			
		} catch (Exception e) {
			// Exceptions are saved and swallowed, so doWork returns normally even when the send
			// could not be queued.
			WSUtil.saveExceptionInfo(new WSException(e));
		}	
		
	}

}
