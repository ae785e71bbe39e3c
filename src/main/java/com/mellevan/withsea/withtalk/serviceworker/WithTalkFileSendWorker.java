/*
 * Holds the state of one outgoing file and hands a WithTalkFileSendMessenger bound to this worker,
 * together with the file's Uri, to the service. init must run before doWork, isIng or setIng,
 * because it fills the file details, creates the lock object and sets ing to true. The ing flag,
 * the progress string and the key are then set from outside through the setters.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;
import android.net.Uri;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkFileSendWorker implements WSSWorker{

	
	private Uri fileUri;
	private String fileKind;
	private String fileName;
	private long fileSize;
	private String fileKey;
	private boolean ing;
	private Object ingKey = null;
	/**
	 * Progress is kept as a String here, while the receive worker keeps a long.
	 */
	private String databyte;	
	private String key;
	private Context ctx;
	
	public WithTalkFileSendWorker(Context ctx) {
		this.key = null;
		this.ingKey = null;
		
		this.ctx = ctx;
	}
	public void init(Uri fileUri, String fileName, long fileSize, String fileKind, String fileKey) {
		this.fileUri = fileUri;
		this.fileKind = fileKind;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileKey = fileKey;
		this.ingKey = new Object();
		this.ing = true;
	}
	
	@Override
	public void doWork(WSService aidl) {
		try {
			WithTalkFileSendMessenger messenger = new WithTalkFileSendMessenger(ctx);
			messenger.init(fileName, fileSize, fileKind, fileKey, this);
			// Failures are only logged. Unlike the receive worker, ing is not cleared here.
			aidl.serviceWorkForFileSend(messenger, fileUri);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	public boolean isIng() {
		// Unlike the receive worker, this wait ends after at most 5000 ms, so a caller polling
		// isIng gets true after a timeout with no notify, and false once setIng(false) came in.
		if (ing) {
			try {
				synchronized(ingKey) {
					ingKey.wait(5000);	
				}
			} catch (Exception e) {
				ing = false;
			}
		}
		return ing;
	}
	/**
	 * ing is written before the lock is taken, and notify then wakes one thread waiting in isIng.
	 */
	public void setIng(boolean ing) {
		this.ing = ing;
		synchronized(ingKey) {
			ingKey.notify();
		}
		
	}
	public String getDatabyte() {
		return databyte;
	}
	public void setDatabyte(String databyte) {
		this.databyte = databyte;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getKey() {
		return this.key;
	}
	
}
