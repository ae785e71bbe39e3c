/*
 * Sends the file sync request off the caller's thread. doWork starts a new thread that builds a
 * FileSyncMessenger, hands it to serviceWork, and then returns at once.
 */
package com.mellevan.withsea.syncfile;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class FileSyncWorker implements WSSWorker {

	private Context ctx;

	public FileSyncWorker(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void doWork(WSService ws) {

		// Each call starts its own thread, so repeated calls can run at the same time. Exceptions
		// are saved inside the thread and never reach the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileSyncMessenger messenger = new FileSyncMessenger(ctx);
					ws.serviceWork(messenger);
					
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(new WSException(e));
				}
				
			}
		}).start();
		
	}

}
