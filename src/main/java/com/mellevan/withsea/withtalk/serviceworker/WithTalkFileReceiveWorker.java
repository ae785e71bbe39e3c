/*
 * Holds the state of one file download and lets a caller block until the download's messenger
 * reports progress. init stores the message keys and creates the lock object. doWork then builds a
 * WithTalkFileReceiveMessenger bound to this worker and hands it to the service. That messenger
 * calls back setIng, setDatabyte and setNoFile. setFileSize writes a size into the file model
 * column chosen by the file type.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkFileReceiveWorker implements WSSWorker{
		
	private String roomseq;
	private String msgseq;
	private String sendmsgseq;
	private String senderseq;
	private String filePath;
	private String fileKind;
	private WithSeaFileType ftype;
	private long filesize;
	
	private boolean ing, noFile;
	/**
	 * init must run before isIng or setIng, because both synchronize on this object.
	 */
	private Object ingKey = null;
	private long databyte;
	
	private Context ctx;
	
	
	public WithTalkFileReceiveWorker(Context ctx) {
		this.ctx = ctx;
		ingKey = null;
		noFile = false;
	}
	
	public void init(String roomseq, String msgseq, String sendmsgseq, String senderseq, String filePath, String fileKind, WithSeaFileType ftype) throws Exception {
		this.roomseq = roomseq;
		this.msgseq = msgseq;
		this.sendmsgseq = sendmsgseq;
		this.senderseq = senderseq;
		this.filePath = filePath;
		this.fileKind = fileKind;
		this.ingKey = new Object();
		this.ftype = ftype;
		
		// Starts true so the first isIng call waits for the messenger's first report.
		this.ing = true;
	}

	@Override
	public void doWork(WSService aidl) {
		try {
			WithTalkFileReceiveMessenger messenger = new WithTalkFileReceiveMessenger(ctx);
			messenger.init(roomseq, msgseq, sendmsgseq, senderseq, filePath, fileKind, this);
			// Any failure while building or handing over the messenger clears ing, which releases
			// a waiting thread.
			aidl.serviceWorkForFileReceive(messenger);
		} catch (Exception e) {
			setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	public boolean isIng() {
		// While ing is true it is cleared under the lock and the thread waits with no timeout; it
		// goes on only after some setIng call notifies, then returns the value that call set.
		if (ing) {
			try {
				synchronized (ingKey) {
					if (ing) {
						ing = false;
						ingKey.wait();
					}
				}
			} catch (InterruptedException e) {
				ing = false;
			}
		}
		return ing;
	}

	/**
	 * notify wakes one thread waiting in isIng. With no waiter, the call only stores the value.
	 */
	public void setIng(boolean ing) {
		synchronized (ingKey) {
			this.ing = ing;	
			ingKey.notify();
		}
	}
	
	public Long getFileSize() {
		return filesize;
	}
	/**
	 * Example: a TSMALL file of 2048 bytes stores the string "2048" in FILESIZETS and updates that
	 * column. filesize is set only after the model update succeeds, and any failure is rethrown as
	 * a WSException.
	 */
	public void setFileSize(Long size) throws WSException {
		try {
			WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(roomseq, msgseq);
			
			switch(ftype) {
			case NORMAL:
				wtfm.setFILESIZE(""+size);
				WithTalkFileModel.updateFileSize(wtfm, WithSeaFileType.NORMAL);
				break;
			case TSMALL:
				wtfm.setFILESIZETS(""+size);
				WithTalkFileModel.updateFileSize(wtfm, WithSeaFileType.TSMALL);
				break;
			case TMIDDLE:
				wtfm.setFILESIZETM(""+size);
				WithTalkFileModel.updateFileSize(wtfm, WithSeaFileType.TMIDDLE);
				break;
			case TLARGE:
				wtfm.setFILESIZETL(""+size);
				WithTalkFileModel.updateFileSize(wtfm, WithSeaFileType.TLARGE);
				break;
			}
			filesize = size;
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	public Long getDatabyte() {
		return databyte;
	}
	public void setDatabyte(Long databyte) {
		this.databyte = databyte;
	}
	
	public void setNoFile(boolean noFile) {
		this.noFile = noFile;
	}
	
	public boolean isExistFile() {
		return !noFile;
	}
	
	
}
