/*
 * Looks up the last message that WithPOPModel reports as not answered and, when there is one,
 * sends an ingWithPopMsgRequest for it.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithPOPIngMsgWorker implements WSSWorker {
	
	@Override
	public void doWork(WSService ws) {
		// Runs on a new thread so the model lookup and send do not hold up the caller; doWork
		// returns at once.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String msgseq = WithPOPModel.getNotResponsdLastMsg();
					if(msgseq!=null){
						WithPOPIngMsgMessenger mes = new WithPOPIngMsgMessenger(msgseq);
						ws.serviceWork(mes);
					}
				}catch(Exception e){
					WSUtil.saveExceptionInfo(e);
				}
			}
		}).start();
		
	}
}
