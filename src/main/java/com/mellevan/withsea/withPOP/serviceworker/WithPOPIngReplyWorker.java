/*
 * Sends an ingWithPopReplyRequest for the last reply that WithPOPReplyModel reports as not
 * answered. The lookup happens once, in the constructor, so the reply and message sequences are
 * fixed from then on. doWork sends on a new thread and does nothing when no reply was found.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.HashMap;

public class WithPOPIngReplyWorker implements WSSWorker{

	private String  replySeq,msgSeq,replyAccountSea;
	private Context ctx;
	public WithPOPIngReplyWorker(Context ctx) throws WSException{
		try{
			this.ctx = ctx;
			init();
		}catch(Exception e){
			throw new WSException(e);
		}
	}

	public void init() throws WSException{
		try{
			HashMap<String, String> map = WithPOPReplyModel.getNotResponsdLastReply();
			// A null map leaves both sequences null, which later makes doWork skip the send.
			if(map!=null){
				this.replySeq = map.get("REPLYSEQ");
				this.msgSeq = map.get("MSGSEQ");
			}
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	@Override
	public void doWork(WSService ws) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					// Only replySeq is checked; msgSeq is passed on as read from the map.
					if(replySeq!=null){
						WithPOPIngReplyMessenger mes = new WithPOPIngReplyMessenger(ctx);
						mes.init(replySeq,msgSeq);
						ws.serviceWork(mes);
					}
				}catch(Exception e){
					WSUtil.saveExceptionInfo(new WSException(e));
				}
			}
		}).start();
	}
}
