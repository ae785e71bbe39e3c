/*
 * Drives one file upload for a WithTalkFileSendWorker. init builds an InnerManager once, holding
 * the withTalkFileSend request with the account, token, device key and file details, and work
 * returns that request as JSON. The service reports progress through setFileInfo. onComplete,
 * onDisconnected and onError each end the upload by setting the worker's ing flag to false, which
 * wakes a thread waiting in isIng. cancel only sets the flag that isCancelled returns.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.file.WSPrtclMessageFileSend;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSFileSendMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WithTalkFileSendMessenger implements WSSFileSendMessenger{

	InnerManager manager = null;
	private WithTalkFileSendWorker worker;
	private boolean cancelled;
	private Context ctx;
	
	public WithTalkFileSendMessenger(Context ctx) {
		this.ctx = ctx;
	}
	
	public void init(String fileName, long fileSize, String fileKind, String fileKey, WithTalkFileSendWorker worker) {
		manager = new InnerManager(fileName, fileSize, fileKind, fileKey);
		this.worker = worker;
	}
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject jobj = null;
		try {
			// If InnerManager's setup failed, its maker can be null, so this call fails; work logs
			// the failure and returns null.
			jobj = manager.getJson();
		} catch(Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return jobj;
	}

	@Override
	public void setFileInfo(HashMap<String, String> hm) {
		try {
			// A null map ends the upload. Otherwise byteSent is passed to the worker unchanged as
			// a string, and only an ing value of "done" ends the upload. If the ing key is absent,
			// the comparison throws and is logged, after the byte count has already been stored.
			if(hm == null) {
				worker.setIng(false);
				return;
			}
			
			String byteSent = hm.get("byteSent");
			String completed = hm.get("ing");
			
			worker.setDatabyte(byteSent);
			
			if(completed.equals("done"))
				worker.setIng(false);
		} catch(Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	@Override
	public void onComplete() {
		try {
			worker.setIng(false);
		} catch(Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	@Override
	public void onDisconnected(String cause) {
		try {
			worker.setIng(false);
		} catch(Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	@Override
	public void onError(String e) {
		try {
			worker.setIng(false);
		} catch(Exception exc) {
			WSUtil.saveExceptionInfo(new WSException(exc));
		}
	}
	
	private class InnerManager {
		
		private WSSMessgeMaker		maker;
		private JSONObject			fileJson;
		private String				accountseq;
		//file data
		private String				fileName;
		private long				fileSize;
		private String				fileKind;
		private String				fileKey;
		
		/**
		 * 
		 * @param fileName 파일 명
		 * @param fileSize 파일 사이즈
		 * @param fileType 파일 종류
		 * @param fileKey 파일 키값
		 */
		public InnerManager(String fileName, long fileSize, String fileType, String fileKey) {
			this.fileName = fileName;
			this.fileSize = fileSize;
			this.fileKind = fileType;
			this.fileKey = fileKey;
			//초기화
			try { initProcess(); } 
			catch(Exception e) { 
				// Setup failures are only logged, not thrown, so the manager still exists with
				// whatever fields were set.
				WSUtil.saveExceptionInfo(new WSException(e)); 
			}
		}
		
		/**
		 * 내부 객체 초기화 함수 호출
		 * @throws WSException 
		 */
		private void initProcess() throws WSException {
			// initUserInfo must run before setJsonHeader, which puts the account it reads into the
			// header. setJsonInit must run before the header and body steps because both use its
			// maker.
			try {
				initUserInfo();
				setJsonInit();
				setJsonHeader();
				setJsonBody();
			} catch(Exception e) {
				throw new WSException(e);
			}
		}
		
		private void initUserInfo() {
			accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		}
		
		/**
		 * json에 대한 초기화 작업
		 */
		private void setJsonInit() {
			fileJson = new JSONObject();
			maker = new WSSMessgeMaker();
		}
		
		/**
		 * header 설정(initUserInfo)
		 */
		private void setJsonHeader() {
			maker.setHeader("work","withTalkFileSend");
			maker.setHeader("accountSeq",accountseq);
		}
		
		/**
		 * body 설정(초기 data)
		 */
		private void setJsonBody() {
			maker.setBody("token", WSUtil.getStatus(WSStatusTypeEnum.token));
			maker.setBody("deviceId", WSUtil.getStatus(WSStatusTypeEnum.machineKey));
			maker.setBody("fileName", fileName);
			// The size goes out as decimal text, so 10240 becomes "10240".
			maker.setBody("fileSize", "" + fileSize);
			maker.setBody("fileKind", fileKind);
			maker.setBody("fileKey", fileKey);
		}
		
		/**
		 * json return
		 * @return JSONObject
		 * @throws WSException 
		 */
		public JSONObject getJson() throws WSException {
			//return
			try {
				fileJson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclMessageFileSend.class);
			} catch(Exception e) {
				throw new WSException(e);
			}
			return fileJson;
		}
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		this.cancelled = true;
	}



}
