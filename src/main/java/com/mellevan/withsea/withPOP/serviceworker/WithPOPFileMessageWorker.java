/*
 * Loads the message model by sequence number, stores the file key and the member count as its read
 * count, and hands the service a messenger built from that model and the comma-joined member list.
 * init must run before doWork, since doWork reads every field it sets. Failures in any step are
 * recorded rather than thrown.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WithPOPFileMessageWorker implements WSSWorker {

	private Context ctx;
	private WithPOPModel wpm;
	private String msgseq;
	private String fileKey;
	private List<String> members;
	
	public WithPOPFileMessageWorker(Context context) {
		ctx = context;
	}
	
	/**
	 * The same members list supplies both the count and the join, so three members give a read
	 * count of "3" and a string like "a,b,c".
	 */
	public void init(String msgseq, String fileKey, List<String> members) {
		this.msgseq = msgseq;
		this.fileKey = fileKey;
		this.members = members;
	}

	@Override
	public void doWork(WSService ws) {
		try {
			wpm = WithPOPModel.getModelByMsgSeq(msgseq);
			wpm.setFILEKEY(fileKey);
			wpm.setREADCOUNT(""+members.size());
			WithPOPMessageMessenger messenger = new WithPOPMessageMessenger(ctx,wpm,StringUtils.join(members, ","));
			ws.serviceWork(messenger);
		} catch (Exception e) {
			// The field wpm holds the model loaded in the try.
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpm));
		}
	}

}
