/*
 * Stores a context and three file values, then in doWork passes them to a new
 * FileSyncCompleteMessenger and sends it with serviceWorkSync.
 */
package com.mellevan.withsea.syncfile;

import android.content.Context;

import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;

public class FileSyncCompleteWorker implements WSSWorker {

	private Context ctx;

	private String fileKey;
	private String fileSelectKey;
	private String fileType;

	public FileSyncCompleteWorker(Context ctx) {
		this.ctx = ctx;
	}

	public void init(String fileKey, String fileSelectKey, String fileType) {
		this.fileKey = fileKey;
		this.fileSelectKey = fileSelectKey;
		this.fileType = fileType;
	}

	@Override
	public void doWork(WSService ws) {

		FileSyncCompleteMessenger messenger = new FileSyncCompleteMessenger(this.ctx);
		messenger.init(fileKey, fileSelectKey, fileType);
		// No exception handling here, so failures propagate to whoever calls doWork.
		ws.serviceWorkSync(messenger);

	}

}
