/*
 * Sends the file request for one WithPOP model through WSService.serviceWork, holding back a
 * repeat for the same model within 20 seconds. A static map shared by all instances keeps the last
 * send time for each model, and matching relies on WithPOPModel's equals and hashCode.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.Date;
import java.util.HashMap;

@Deprecated
public class WithPOPFileRequestWorker implements WSSWorker {
	
	private WithPOPModel wpm;
	private Context ctx;
	
	private final int checkGap = 20000;
	/**
	 * Created by the first constructor call; entries are only added or overwritten here, never
	 * removed.
	 */
	private static HashMap<WithPOPModel,Long> check = null;
	
	public WithPOPFileRequestWorker(Context ctx){
		this.ctx = ctx;
		if(check ==null)check = new HashMap<WithPOPModel,Long>();
	}
	
	public void init(WithPOPModel wpm){
		this.wpm = wpm;
	}
	
	@Override
	public void doWork(WSService ws) {
		try{
			// skip a repeated request for the same message within checkGap ms
			if(check!=null){
				// Example: a send at time 100000 stores 100000. A second call at 115000 gives a
				// gap of 15000, below 20000, so it returns without sending. A call at 121000 sends
				// and stores 121000.
				if(check.containsKey(this.wpm)
						&& new Date().getTime() - check.get(this.wpm) < checkGap ){
					return;
				}
				check.put(this.wpm, new Date().getTime());
			}
			WithPOPFileRequestMessenger mes = new WithPOPFileRequestMessenger(this.ctx);
			mes.init(wpm);
			ws.serviceWork(mes);
		}catch(Exception e){
			WSUtil.saveExceptionInfo(e);
		}
	}

}
