/*
 * Starts a background thread that gathers the room's receiver message sequences, hands them to a
 * WithPOPCallBackDataMessenger and passes that to the service, so doWork returns at once. init
 * must set the room sequence first, and errors on the thread are only logged.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang.StringUtils;

public class WithPOPCallBackDataWorker implements WSSWorker {

	private String roomseq;
	private Context ctx;
	
	public WithPOPCallBackDataWorker(Context context) {
		ctx = context;
	}
	
	public void init(String roomseq) {
		this.roomseq = roomseq;
	}

	@Override
	public void doWork(final WSService ws) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// For example, sequences 12 and 15 become "12,15".
					String msglist = StringUtils.join(WithPOPModel.getReceiverMsgList(roomseq),",");
					WithPOPCallBackDataMessenger messenger = new WithPOPCallBackDataMessenger(ctx);
					messenger.init(roomseq,msglist);
					ws.serviceWork(messenger);
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(new WSException(e));
				}
			}
		});
		t.start();
		
	}

}
