/*
 * Receives a file in chunks and appends them to saveFilePath, resuming from whatever length the
 * file already has on disk, while reporting progress and the busy flag to the worker. init claims
 * a per-path lock from FileLocker and opens the stream. work builds the receive request, onReady
 * checks the expected size, and onReceive writes chunks. onComplete, onError and onDisconnected
 * close the stream and release the lock. The lockHeld flag ensures releaseLock clears only a lock
 * this instance took.
 */
package com.mellevan.withsea.withPOP.serviceworker;

import android.content.Context;
import android.util.Log;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.file.WSPrtclMessageFileReceive;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSFileReceiveMessenger;
import com.mellevan.withsea.util.FileLocker;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class WithPOPFileReceiveMessenger implements WSSFileReceiveMessenger {

	private Context ctx;
	private String sendroomseq;
	private String msgseq;
	private String senderseq;
	private String fileKind;
	private File file;
	private FileOutputStream filestream;
	/**
	 * Counts bytes held for the file: the on-disk length at init plus each received chunk.
	 * getPrevFileSize reports it as the resume offset.
	 */
	private long databyte=0;
	private WithPOPFileReceiveWorker worker;
	private FileLocker fl;
	private String saveFilePath;
	private String fileNum;
	/**
	 * Set only after this instance locks the path, so a messenger that found the path locked never
	 * clears another transfer's lock.
	 */
	private boolean lockHeld;

	public WithPOPFileReceiveMessenger(Context context) {
		ctx = context;
	}

	public void init(String sendroomseq,String msgseq,String senderseq,String saveFilePath,String fileKind,String fileNum, WithPOPFileReceiveWorker worker) throws WSException {
		this.sendroomseq = sendroomseq;
		this.msgseq = msgseq;
		this.senderseq = senderseq;
		this.fileKind = fileKind;
		this.worker = worker;
		this.saveFilePath = saveFilePath;
		this.fileNum = fileNum;
		
		// another transfer is already writing this file
		fl = FileLocker.getInstance();
		if(fl.isLockFile(saveFilePath)) {
			// Returning here leaves filestream null and lockHeld false, so onReceive drops every
			// chunk and releaseLock does nothing.
			return;
		}
		fl.setLockFile(saveFilePath);
		lockHeld = true;
		file = new File(saveFilePath);
		try {
				if(file.exists()) {
					// A partial file is resumed: with 4096 bytes on disk, databyte starts at 4096
					// and the append-mode stream writes after them.
					databyte = file.length();
				} else {
					File parentsFile = file.getParentFile();
					if(parentsFile != null && !parentsFile.exists()) {
						parentsFile.mkdirs();
					}
					file.createNewFile();
				}
				filestream = new FileOutputStream(file,true);
		} catch (Exception e) {
			// The lock is dropped before rethrowing so the path does not stay locked with no open
			// stream.
			releaseLock();
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("saveFilePath", saveFilePath);
			data.inputData("msgseq", msgseq);
			throw new WSException(e).setExceptionData(data);
		}
	}

	@Override
	public JSONObject work(WSSData wssd) {
		InnerManager manager;
		JSONObject jobj = null;
		try {
			// If building the request fails, the lock is released, the worker is marked idle and
			// null is returned.
			manager = new InnerManager(sendroomseq,msgseq,senderseq,fileKind,fileNum);
			jobj = manager.getJson();
		} catch (Exception e) {
			releaseLock();
			worker.setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		
		return jobj;
	}

	@Override
	public void onComplete() {
		WithPOPFileModel wpfm = null;
		try {
			Log.d("onCompleteTime!",new Date().getTime()+"");
			try {
				if(filestream != null)filestream.close();
			} catch (IOException e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			} finally {
				filestream = null;
			}
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpfm));
		}finally {
			releaseLock();
			worker.setIng(false);
		}
	}

	@Override
	public void onReceive(byte[] content) {
		try {
			if(filestream == null) {
				return;
			}
			// Compared before counting the chunk: with a size of 1000 and 1000 bytes held, the
			// stream closes and this chunk is not written.
			if(databyte >= worker.getFileSize()) {
				filestream.close();
				worker.setIng(false);
			} else {
				// Progress is added before the write, so 600 held plus a 400-byte chunk reports
				// 1000 to the worker.
				databyte += content.length;
				worker.setDatabyte(databyte);
				worker.setIng(true);
				Log.d("onReceiveTime!",new Date().getTime()+"");
				filestream.write(content);
				filestream.flush();
			}
		} catch (Exception e) {
			try {
				// On a write or close failure the stream is closed, the lock released, and the
				// chunk length and byte count are saved with the error.
				if(filestream != null)filestream.close();
			} catch (IOException e1) {
				WSUtil.saveExceptionInfo(new WSException(e1));
			}
			releaseLock();
			worker.setIng(false);
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("content_length", content.length+"");
			data.inputData("databyte",databyte+"");
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(data));
		}
	}

	@Override
	public void onReady(Long filesize) {
		try {
			// A file already complete on disk, such as 2048 bytes held for a 2048-byte size, is
			// closed without passing the size to the worker.
			if(databyte >= filesize) {
				filestream.close();
				worker.setIng(false);
			} else {
				// The worker keeps this size, and onReceive compares databyte against it for each
				// chunk.
				worker.setFileSize(filesize,null);
				worker.setIng(true);
			}
		} catch (Exception e) {
			try {
				filestream.close();
			} catch (IOException e1) {
				WSUtil.saveExceptionInfo(new WSException(e1));
			}
			releaseLock();
			worker.setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	@Override
	public void onError() {
		try {
			// The lock is released whether or not closing succeeds.
			filestream.close();
			worker.setIng(false);
			releaseLock();
		} catch (Exception e) {
			releaseLock();
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	@Override
	public void onDisconnected() {
		try {
			// Like onError, the lock is released whether closing succeeds or fails.
			filestream.close();
			worker.setIng(false);
			releaseLock();
		} catch (Exception e) {
			releaseLock();
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	/**
	 * Builds the receive request in a fixed order: a fresh maker, then header, then body. Each
	 * step wraps any failure in WSException, and the constructor propagates it.
	 */
	private class InnerManager {

		private WSSMessgeMaker maker;
		private String sendroomseq;
		private String msgseq;
		private String senderseq;
		private String fileKind;
		private JSONObject fileJson;
		private String accountseq;
		private String fileNum;

		public InnerManager(String sendroomseq,String msgseq,String senderseq,String fileKind,String fileNum) throws WSException {
			
			this.sendroomseq = sendroomseq;
			this.msgseq = msgseq;
			this.senderseq = senderseq;
			this.fileKind = fileKind;
			this.fileNum = fileNum;
			
			try {
				initProcess();
			} catch (Exception e) {
				throw new WSException(e);
			}
		}

		private void initProcess() throws WSException {
			
			try {
				setJsonInit();
				setJsonHeader();
				setJsonBody();
			} catch (Exception e) {
				throw new WSException(e);
			}
		}

		private void setJsonInit() throws WSException {
			
			try {
				fileJson = new JSONObject();
				maker = new WSSMessgeMaker();
			} catch (Exception e) {
				throw new WSException(e);
			}
		}

		private void setJsonHeader() throws WSException {
			
			try {
				maker.setHeader("work", "appFileReceive");
				maker.setHeader("accountSeq", accountseq);
			} catch (Exception e) {
				throw new WSException(e);
			}
		}

		private void setJsonBody() throws WSException {
			try {
				maker.setBody("fileKind", fileKind);
				maker.setBody("roomSeq",sendroomseq);
				maker.setBody("fileNum",fileNum);
				maker.setBody("msgSeq",msgseq);
				maker.setBody("fromAccountSeq",senderseq);
				maker.setBody("msgType","WithPop");
			} catch (Exception e) {
				throw new WSException(e);
			}
		}

		public JSONObject getJson() throws WSException {
			try {
				// Replaces the empty object from setJsonInit with the message the maker assembles
				// from the header and body set earlier.
				fileJson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclMessageFileReceive.class);
			} catch (Exception e) {
				throw new WSException(e);
			}
			return fileJson;
		}
	}

	/**
	 * Safe to call more than once: after the first call lockHeld is false and later calls do
	 * nothing.
	 */
	private void releaseLock() {
		if(lockHeld) {
			fl.clearLockFile(saveFilePath);
			lockHeld = false;
		}
	}

	@Override
	public long getPrevFileSize() {
		return databyte;
	}

	@Override
	public void onNoFileDetected() {
			
	}
}
