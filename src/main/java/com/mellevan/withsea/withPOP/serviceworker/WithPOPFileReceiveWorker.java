/*
 * Tracks one incoming file transfer: init stores the room, message, sender, path, kind and file
 * number, creates a new lock object and sets the in-progress flag. doWork then hands a
 * WithPOPFileReceiveMessenger carrying those values and this worker to the service's file-receive
 * path. Progress comes back through setIng, setFileSize and setDatabyte, while a caller polling
 * isIng blocks up to three seconds for a setIng signal. setIng locks on ingKey, which stays null
 * until init runs, so init must come first.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;
import android.util.Log;

import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

import java.util.Date;

public class WithPOPFileReceiveWorker implements WSSWorker {

	private String roomseq,msgseq,senderseq;
	private String filePath,fileKind,fileNum;
	private WithSeaFileType ftype;
	
	private long filesize = 0L;
	private long databyte;
	private boolean ing;
	private Object ingKey = null;
	
	private Context ctx = null;
	public WithPOPFileReceiveWorker(Context ctx){
		this.ctx = ctx;
	}
	
	public void init(String roomseq,String msgseq,String senderseq,String filePath,String fileKind,String fileNum){
		this.roomseq = roomseq;
		this.msgseq = msgseq;
		this.senderseq = senderseq;
		this.filePath = filePath;
		this.fileKind = fileKind;
		this.fileNum = fileNum;
		
		// A new lock object for each init, so a thread waiting on the lock of an earlier transfer
		// is not woken by this transfer's setIng.
		this.ingKey = new Object();
		this.ing=true;
	}
	
	@Override
	public void doWork(WSService ws) {
		try{
			WithPOPFileReceiveMessenger mes = new WithPOPFileReceiveMessenger(this.ctx);
			mes.init(this.roomseq,this.msgseq,this.senderseq,this.filePath,this.fileKind,this.fileNum,this);
			ws.serviceWorkForFileReceive(mes);
		}catch(Exception e){
			// Releases any isIng waiter at once, since the transfer never started.
			setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	/**
	 * When ing is true it is cleared first, then the thread waits on ingKey for up to 3000 ms. It
	 * returns true only if setIng(true) ran during that wait, so a polling loop keeps going while
	 * progress reports arrive and stops after setIng(false) or three quiet seconds. If ing is
	 * already false it returns false at once.
	 */
	public synchronized boolean isIng(){
		Log.d("worker isINg!",""+new Date().getTime());
		if(this.ing){
			Log.d("worker isINgtrue!",""+new Date().getTime());
			try {
				 synchronized (ingKey) {
					ing = false;
					Log.d("worker isINgWait!",""+new Date().getTime());
					this.ingKey.wait(3000); //제한두기~
					Log.d("worker isINgNotify!",""+new Date().getTime());
				 }
			 } catch (InterruptedException e) {
				 // An interrupt is treated as the end of the transfer.
				 ing = false;
				 Log.d("worker isINgCatch!",""+new Date().getTime());
			 }
		}
		Log.d("worker isINgEnd!",""+new Date().getTime()+"//"+ing);
		return ing;
	}
	
	/**
	 * Stores the flag under the lock and wakes one thread waiting in isIng; notify wakes only a
	 * single waiter.
	 */
	public void setIng(boolean ing){
		 synchronized (ingKey) {
			this.ing = ing;
			ingKey.notify();
		 }
		Log.d("worker setINg!",""+new Date().getTime()+"//"+ing);
	}

	public long getFileSize(){
		return this.filesize;
	}

	public void setFileSize(long size,WithPOPFileModel wpfm) throws WSException{
		try{
			this.filesize=size;
		}catch (Exception e){
			throw new WSException(e);
		}
	}

	public long getDatabyte(){
		return this.databyte;
	}
	
	public void setDatabyte(long databyte){

		this.databyte=databyte;
	}

}
