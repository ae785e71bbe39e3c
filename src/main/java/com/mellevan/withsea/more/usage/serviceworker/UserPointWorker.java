/*
 * Passes a new UserPointMessenger to the service's serviceWork so the "userPoint" request is sent.
 * Exceptions are logged rather than propagated.
 */
package com.mellevan.withsea.more.usage.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class UserPointWorker implements WSSWorker {

	@Override
	public void doWork(WSService ws) {
		try {
			UserPointMessenger messenger = new UserPointMessenger();
			ws.serviceWork(messenger);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
}
