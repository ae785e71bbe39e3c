/*
 * Queues a file status request: init records the message sequence and file number, and doWork
 * passes a WithPOPFileStatusRequestMessenger built from them to WSService.serviceWork. init must
 * run before doWork, or the messenger is built with null values.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithPOPFileStatusRequestWorker implements WSSWorker{
	private String msgSeq;
	private String fileNum;
	private Context ctx;

	public WithPOPFileStatusRequestWorker(Context ctx){
		this.ctx=ctx;
	}

	public void init(String msgSeq,String fileNum){
		this.msgSeq=msgSeq;
		this.fileNum=fileNum;
	}
	
	@Override
	public void doWork(WSService ws) {
		try{
			WithPOPFileStatusRequestMessenger work=new WithPOPFileStatusRequestMessenger(this.ctx,msgSeq,fileNum);
			ws.serviceWork(work);
		}catch(Exception e){
			// Failures are saved with the message sequence attached, so the saved record names the
			// message.
			WSExceptionDefaultData ed = new WSExceptionDefaultData();
			ed.inputData("msgSeq",msgSeq);
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(ed)); 
		}
	}

}
