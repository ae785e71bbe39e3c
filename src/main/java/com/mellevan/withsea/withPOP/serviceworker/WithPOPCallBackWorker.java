/*
 * Sends the callback for the model given to init: a new thread builds a WithPOPCallBackMessenger
 * from the model's room sequence and the model, and passes it to the service, so doWork returns
 * before the send. Errors on that thread, including a missing model, are logged, not thrown.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithPOPCallBackWorker implements WSSWorker {

	private WithPOPModel wpm;
	private Context ctx;
	
	public WithPOPCallBackWorker(Context context) {
		ctx = context;
	}
	
	public void init(WithPOPModel wpm) {
		this.wpm = wpm;
	}
	
	@Override
	public void doWork(final WSService ws) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					WithPOPCallBackMessenger messenger = new WithPOPCallBackMessenger(ctx);
					messenger.init(wpm.getROOMSEQ(),wpm);
					ws.serviceWork(messenger);
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(new WSException(e));
				}
			}
		});
		t.start();
	}
}
