/*
 * Decides whether to send a file-info request for a message and, if so, sends it on the caller's
 * thread through WithPOPFileInfoRequestMessenger. Requests are throttled per message sequence by a
 * static time map. When transmission quality is "M", a message whose stored file models have
 * ISSATELLITE set is skipped. init must run before doWork, and errors are logged with msgSeq.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;
import android.text.TextUtils;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class WithPOPFileInfoRequestWorker implements WSSWorker{

	private String msgSeq;
	private String senderSeq;
	private Context ctx;
	private final int checkGap = 20000;
	/**
	 * Static, so the throttle spans every instance; the first constructor call creates it and
	 * entries are not removed here.
	 */
	private static HashMap<String,Long> check;
	

	public WithPOPFileInfoRequestWorker(Context context) {
		ctx = context;
		if(check == null) {
			check = new HashMap<>();
		}
	}

	public void init(String msgSeq,String senderSeq) {
		this.msgSeq = msgSeq;
		this.senderSeq = senderSeq;
	}
	
	@Override
	public void doWork(final WSService ws) {
		try {
			// skip a request repeated for the same message within checkGap ms
			if(check != null) {
				if(check.containsKey(msgSeq)) {
					long currenttime = new Date().getTime();
					// The window counts from the last recorded request: recorded at 0, a call at
					// 15000 ms returns, and one at 25000 ms is recorded and proceeds.
					if(currenttime-check.get(msgSeq) < checkGap) {
						return;
					} else {
						check.put(msgSeq,currenttime);
					}
				} else {
					check.put(msgSeq,new Date().getTime());
				}
			}
			// The time is recorded before this check, so a request skipped here still blocks
			// repeats for checkGap.
			if(WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
				ArrayList<WithPOPFileModel> wpfms = (ArrayList<WithPOPFileModel>)WithPOPFileModel.getModelsByKey("0",msgSeq);
				for(WithPOPFileModel wpfm : wpfms) {
					if(!TextUtils.isEmpty(wpfm.getISSATELLITE())) {
						return;
					}
				}
			}
			WithPOPFileInfoRequestMessenger messenger = new WithPOPFileInfoRequestMessenger(ctx,msgSeq,senderSeq); 
			ws.serviceWork(messenger);
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("msgSeq", msgSeq);
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(data));
		}
		
	}

}
