/*
 * Hands the service a new CapaNotiResponseMessenger through serviceWork, so the service sends the
 * "capaNoti" message. Any exception is logged, not thrown.
 */
package com.mellevan.withsea.more.usage.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class CapaNotiResponseWorker implements WSSWorker {

	@Override
	public void doWork(WSService ws) {
		try {
			CapaNotiResponseMessenger messenger = new CapaNotiResponseMessenger();
			ws.serviceWork(messenger);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
}
