/*
 * Builds a FileSyncAbnormalMessenger from its context and init values and sends it with
 * serviceWorkSync, where the SOS workers use serviceWork. init must precede doWork.
 */
package com.mellevan.withsea.syncfile;

import android.content.Context;

import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;

public class FileSyncAbnormalWorker implements WSSWorker {

	private Context ctx;

	private String fileKey;
	private String fileType;

	public FileSyncAbnormalWorker(Context ctx) {
		this.ctx = ctx;
	}

	public void init(String fileKey, String fileType) {
		this.fileKey = fileKey;
		this.fileType = fileType;
	}

	@Override
	public void doWork(WSService ws) {

		FileSyncAbnormalMessenger messenger = new FileSyncAbnormalMessenger(this.ctx);
		messenger.init(fileKey, fileType);
		// There is no try/catch here, so an exception from serviceWorkSync reaches the caller of
		// doWork.
		ws.serviceWorkSync(messenger);

	}

}
