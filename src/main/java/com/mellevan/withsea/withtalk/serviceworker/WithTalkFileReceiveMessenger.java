/*
 * Receives one chat file and appends its bytes to a local path, reporting progress to the
 * WithTalkFileReceiveWorker that created it. init must run first: it creates the parent folders
 * and the file, opens an appending stream and seeds the byte count from the length already on
 * disk, so a partly received file is continued rather than overwritten. work builds the request
 * JSON through InnerManager. The interface callbacks then report state: onReady and onReceive set
 * the worker's flag to true, while onComplete, onError, onDisconnected and caught failures set it
 * false, which releases a thread waiting in the worker's isIng.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.file.WSPrtclMessageFileReceive;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSFileReceiveMessenger;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class WithTalkFileReceiveMessenger implements WSSFileReceiveMessenger{

	private String roomseq; 
	private String msgseq;
	private String sendmsgseq;
	private String senderseq;
	private String fileKind;
	
	private String saveFilePath;
	private FileOutputStream filestream;
	private WithTalkFileReceiveWorker worker;
	private File file;
	/**
	 * Running total of bytes in the file; it starts at the size already on disk when init opens
	 * the file and is also reported through getPrevFileSize.
	 */
	private Long databyte = (long) 0;
	private Context ctx;
	
	
	public WithTalkFileReceiveMessenger(Context ctx) {
		this.ctx = ctx;
	}
	/**
	 * Stores the keys and worker for later callbacks; any failure while preparing the file is
	 * rethrown as a WSException carrying saveFilePath and msgseq. The stream opened here stays
	 * open until onComplete or onError closes it.
	 */
	public void init(String roomseq, String msgseq, String sendmsgseq, String senderseq, String saveFilePath, String fileKind, WithTalkFileReceiveWorker worker) throws WSException {
		this.roomseq = roomseq;
		this.msgseq = msgseq;
		this.sendmsgseq = sendmsgseq;
		this.senderseq = senderseq;
		this.fileKind = fileKind;
		this.worker = worker;
		this.saveFilePath = saveFilePath;
		
		file = new File(saveFilePath);
		try {
			File parent = file.getParentFile();
			// getParentFile returns null for a path with no directory part, so saveFilePath must
			// include one; a null parent ends in the catch below.
			if (!parent.exists()) 
				parent.mkdirs();
			// createNewFile does nothing when the file already exists, so bytes from an earlier
			// attempt are kept.
			file.createNewFile();
			// The true argument opens in append mode, so each write lands after the existing
			// bytes.
			filestream = new FileOutputStream(file, true);
			// Example: with 4096 bytes already on disk, databyte starts at 4096, and a first
			// 1024-byte chunk raises it to 5120.
			databyte = file.length();
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("saveFilePath", saveFilePath);
			data.inputData("msgseq", msgseq);
			throw new WSException(e).setExceptionData(data);
		}
		
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject jobj = null;
		try {
			InnerManager manager = new InnerManager(roomseq, sendmsgseq, senderseq, fileKind);
			jobj = manager.getJson();
		} catch (Exception e) {
			worker.setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return jobj;
	}

	@Override
	public void onComplete() {
		WithTalkFileModel wtfm = null;
		try { 
			try { 
				filestream.close(); 
			} catch (IOException ioe) {  
				WSUtil.saveExceptionInfo(new WSException(ioe));		
			} finally {	filestream = null; } 
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtfm));
		} finally { worker.setIng(false); }
	}

	@Override
	public void onReceive(byte[] content) {
		try {
			// The count is raised and passed to the worker before writing, and setIng(true) wakes
			// a thread waiting in the worker's isIng.
			databyte += content.length;
			worker.setDatabyte(databyte);
			worker.setIng(true);
			filestream.write(content);
			// Flushing after every chunk puts the bytes into the file before the next callback
			// arrives.
			filestream.flush();
		} catch (Exception e) {
			worker.setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	@Override
	public void onReady(Long filesize) {
		try {
			worker.setIng(true);
		} catch (Exception e) {
			worker.setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	@Override
	public void onError() {
		try {
			filestream.close();
			file.delete();
			worker.setIng(false);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	@Override
	public void onDisconnected() {
		try {
			worker.setIng(false);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	@Override
	public void onNoFileDetected() {
		try {
			worker.setNoFile(true);
		} catch (Exception e) {
			worker.setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	@Override
	public long getPrevFileSize() {
		return databyte;
	}
	
	/**
	 * Assembles the appFileReceive request. The constructor fills the header and then the body,
	 * and getJson asks WSSMessgeMaker for the message typed by the header and file-receive
	 * protocol classes.
	 */
	private class InnerManager {
		
		private String roomseq; 
		private String sendmsgseq;
		private String senderseq;
		
		private WSSMessgeMaker maker;
		private JSONObject fileJson;
		private String accountseq;
		private String fileKind;

		/**
		 * 
		 * @param roomseq
		 * @param sendmsgseq
		 * @param senderseq
		 * @param fileKind
		 * @throws WSException 
		 */
		public InnerManager(String roomseq, String sendmsgseq, String senderseq, String fileKind) throws WSException {
			this.roomseq = roomseq;
			this.sendmsgseq = sendmsgseq;
			this.senderseq = senderseq;
			this.fileKind = fileKind;
			
			//초기화
			try {
				initProcess();
			} catch(Exception e) {
				throw new WSException(e);
			}
		}
		
		/**
		 * 내부 객체 초기화 함수 호출
		 * @throws WSException 
		 */
		private void initProcess() throws WSException {
			//json setting
			try {
				setJsonInit();
				setJsonHeader();
				setJsonBody();
			} catch(Exception e) {
				throw new WSException(e);
			}
		}
		
		
		/**
		 * json에 대한 초기화 작업
		 * @throws WSException 
		 */
		private void setJsonInit() throws WSException {
			try {
				fileJson = new JSONObject();
				maker = new WSSMessgeMaker();
			} catch(Exception e) {
				throw new WSException(e);
			}
		}
		
		/**
		 * header 설정
		 * @throws WSException 
		 */
		private void setJsonHeader() throws WSException {
			try {
				maker.setHeader("work", "appFileReceive");
				maker.setHeader("accountSeq", accountseq);
			} catch(Exception e) {
				throw new WSException(e);
			}
		}
		
		/**
		 * body 설정(초기 data)
		 * @throws WSException 
		 */
		private void setJsonBody() throws WSException {
			try {
				maker.setBody("fileKind", fileKind);
				// The room is looked up by the local roomseq, and the body carries that room's
				// send-side sequence. If the lookup throws or yields null, the exception leaves
				// the constructor and is caught in work.
				WithTalkRoomModel wtrm = WithTalkRoomModel.getRoomDataBySeq(roomseq);
				maker.setBody("roomSeq", wtrm.getSENDROOMSEQ());
				maker.setBody("msgSeq", sendmsgseq);
				maker.setBody("fromAccountSeq", senderseq);
				maker.setBody("msgType", "WithTalk");
			} catch(Exception e) {
				throw new WSException(e);
			}
		}
		
		/**
		 * json return
		 * @return JSONObject
		 * @throws WSException 
		 */
		public JSONObject getJson() throws WSException {
			//return
			try {
				// Replaces the empty JSONObject created in setJsonInit.
				fileJson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclMessageFileReceive.class);
			} catch(Exception e) {
				throw new WSException(e);
			}
			return fileJson;
		}
	}

}
