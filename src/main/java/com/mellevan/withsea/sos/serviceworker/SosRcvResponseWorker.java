/*
 * Holds the three sequence values and, in doWork, wraps them in a SosRcvResponseMessenger that it
 * hands to the service through serviceWork.
 */
package com.mellevan.withsea.sos.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class SosRcvResponseWorker implements WSSWorker {
	private String sosSeq;
	private String recSeq;
	private String senderSeq;
	
	public SosRcvResponseWorker(String sosSeq, String recSeq, String senderSeq) {
		this.sosSeq = sosSeq;
		this.recSeq = recSeq;
		this.senderSeq= senderSeq;
	}

	@Override
	public void doWork(WSService ws) {
		try {
			SosRcvResponseMessenger messenger = new SosRcvResponseMessenger(sosSeq, recSeq, senderSeq);
			ws.serviceWork(messenger);
			
		} catch (Exception e) {
			// Failures from building or dispatching are saved, not rethrown, so the caller of
			// doWork gets no failure signal.
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
	}

}
