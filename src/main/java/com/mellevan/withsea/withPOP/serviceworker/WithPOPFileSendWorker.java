/*
 * Holds one file transfer's parameters and passes them, in a messenger, to the service for
 * sending. A lock object and a flag let a caller block in isIng until setIng reports. doWork
 * failures clear the flag and record the exception. init must run before isIng or setIng, which
 * synchronize on the lock it creates.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;
import android.net.Uri;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithPOPFileSendWorker implements WSSWorker {


	private Uri fileUri;
	private String fileKind;
	private String fileName;
	private long fileSize;
	
	private String databyte;
	private boolean ing;
	private String key=null;
	private String fileKey;

	private Object ingKey = null;
	
	private Context ctx = null;
	
	public WithPOPFileSendWorker(Context ctx){
		this.ctx = ctx;
	}
	
	public void init(Uri fileUri,String fileName,long fileSize,String fileKind,String fileKey){
		this.fileUri = fileUri;
		this.fileKind = fileKind;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileKey = fileKey;
		this.ingKey = new Object();
		this.ing=true;
	}
	
	@Override
	public void doWork(WSService ws) {
		try{

			WithPOPFileSendMessenger mes = new WithPOPFileSendMessenger(this.ctx);
			mes.init(this.fileName,this.fileSize,this.fileKind,this.fileKey,this);
			ws.serviceWorkForFileSend(mes,this.fileUri);
		}catch(Exception e){
			// Wakes any caller blocked in isIng, which then returns false.
			setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	/**
	 * Clears the flag and waits with no timeout until setIng notifies, so the call blocks until a
	 * callback arrives. The flag is checked again under the lock, so a setIng that came first is
	 * not waited for.
	 */
	public boolean isIng(){
		if(ing){
			try {
				 synchronized (ingKey) {
					 if (ing) {
						 ing = false;
						 ingKey.wait();
					 }
				 }
			 } catch (Exception e) {
				 ing = false;
			 }
		}
		// After waking, this is whatever setIng stored: true after setIng(true), false after
		// setIng(false) or an interrupted wait.
		return ing;
	}
	
	public void setIng(boolean ing){
		// Written before notifying, so the woken waiter reads the new value.
		this.ing = ing;
		 synchronized (ingKey) {
			 // notify wakes only one waiting caller.
			 ingKey.notify();
		 }
		
	}
	public String getDatabyte(){
		return this.databyte;
	}

	public void setDatabyte(String databyte){

		this.databyte=databyte;
	}

	public void setKey(String key){

		this.key=key;
	}
	public String getKey(){

		return this.key;
	}

}
