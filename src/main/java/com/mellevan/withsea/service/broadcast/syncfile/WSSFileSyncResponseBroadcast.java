/*
 * Responds to a server file-sync request whose body names a file type ("WithTalk" or "WithPop")
 * and a pipe-separated key locating a locally stored file. When the file record is found, a
 * background thread uploads it, reports completion under a generated unique key if the transfer
 * answers "ok", and then asks the server for the next sync item. When the record is missing, an
 * abnormal-file report is sent and the next item is requested at once. Every handled request ends
 * in one follow-up request unless an exception is thrown first.
 */
package com.mellevan.withsea.service.broadcast.syncfile;

import android.content.Context;

import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransfer.FileTransferType;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.syncfile.FileSyncAbnormalWorker;
import com.mellevan.withsea.syncfile.FileSyncCompleteWorker;
import com.mellevan.withsea.syncfile.FileSyncWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class WSSFileSyncResponseBroadcast {
	private JSONObject jobj;
	private WSService service;
	private Context ctx;
	
	public WSSFileSyncResponseBroadcast(Context ctx, JSONObject jobj, WSService service) throws WSException {
		this.ctx = ctx;
		this.jobj = jobj;
		this.service = service;
	}
	
	public void doProcess() throws WSException {
		try {
			String fileKey = JSONUtil.getBodyValue(this.jobj, "fileKey");
			String fileType = JSONUtil.getBodyValue(this.jobj, "fileType");
			
			// Any other fileType is ignored and no follow-up request is made.
			if (fileType.equals("WithTalk")) {
				withTalkFileCheck(fileKey);
			} else if (fileType.equals("WithPop")) {
				withPOPFileCheck(fileKey);
			}
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void withTalkFileCheck(String fileKey) throws WSException {
		try {
			// Example: "12|345" gives roomSeq "12" and msgSeq "345". StringUtils.split drops empty
			// tokens, so a key without a second part leaves one element, and index 1 throws, which
			// is wrapped in WSException.
			String[] fileKeys = StringUtils.split(fileKey, "|");
			String roomSeq = fileKeys[0];
			String msgSeq = fileKeys[1];
			
			WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(roomSeq, msgSeq);
			if (wtfm == null) {
			   this.SendNotFileInfo(fileKey, "WithTalk");
			} else {
				// The upload runs on its own thread so doProcess returns at once. Errors on that
				// thread are only logged through saveExceptionInfo and never reach the caller.
				WithTalkSyncRunnable wtsr = new WithTalkSyncRunnable(wtfm, fileKey);
				Thread t = new Thread(wtsr);
				t.start();
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void withPOPFileCheck(String fileKey) throws WSException {
		try {
			String[] fileKeys = StringUtils.split(fileKey, "|");
			String msgSeq = fileKeys[0];
			String fileNum = fileKeys[1];
			
			// The first lookup argument is fixed at "0". The key parts are msgSeq then fileNum,
			// for example "77|2".
			WithPOPFileModel wpfm = WithPOPFileModel.getModelByKey("0", msgSeq, fileNum);
			if (wpfm == null) {
				this.SendNotFileInfo(fileKey, "WithPop");
			} else {
				WithPOPSyncRunnable wpsr = new WithPOPSyncRunnable(wpfm, fileKey);
				Thread t = new Thread(wpsr);
				t.start();
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Reports the missing file, then requests the next item so the sync chain keeps going.
	 */
	private void SendNotFileInfo(String fileKey, String fileType) throws WSException {
		try {
			FileSyncAbnormalWorker worker = new FileSyncAbnormalWorker(this.ctx);
			worker.init(fileKey, fileType);
			worker.doWork(this.service);
			
			reRequest();
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private void reRequest() throws WSException {
		try {
			FileSyncWorker worker = new FileSyncWorker(this.ctx);
			worker.doWork(this.service);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Sends the generated uniqueKey together with the original fileSelectKey so the uploaded file
	 * can be matched to the sync request.
	 */
	private void completeReqeust(String uniqueKey, String fileSelectKey, String fileType) throws WSException {
		try {
			FileSyncCompleteWorker completeWorker = new FileSyncCompleteWorker(ctx);
			completeWorker.init(uniqueKey, fileSelectKey, fileType);
			completeWorker.doWork(service);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	private class WithTalkSyncRunnable implements Runnable {
		private WithTalkFileModel wtfm;
		private String fileSelectKey;
		public WithTalkSyncRunnable(WithTalkFileModel wtfm, String fileSelectKey) {
			this.wtfm = wtfm;
			this.fileSelectKey = fileSelectKey;
		}
		
		public void run() {
			try {
				// The key is the account sequence followed by the current epoch milliseconds, for
				// example "42" and 1234 give "421234".
				String uniqueKey = WSUtil.getStatus(WSStatusTypeEnum.accountSeq) + (new Date()).getTime();
				WSFileTransfer fileTransfer = WSFileTransferFactory.make(new File(this.wtfm.getFILEPATH()), FileTransferType.SEND);
				fileTransfer.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
				fileTransfer.addParam("fileKind", this.wtfm.getFILEKIND());
				fileTransfer.addParam("workType", "fileSend");
				// Every WithTalk upload is flagged as an image regardless of its file kind.
				fileTransfer.addParam("isImage", "Y");
				fileTransfer.addParam("fileKey", uniqueKey);
				String response = fileTransfer.startTransfer();
				// Only an exact "ok" triggers the completion report. With any other response the
				// next item is still requested.
				if (response.equals("ok")) {
					completeReqeust(uniqueKey, this.fileSelectKey, "WithTalk");
				}
				// The follow-up request is made whether or not the upload succeeded, so one failed
				// file does not halt the sync.
				reRequest();
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	}
	
	private class WithPOPSyncRunnable implements Runnable {
		private WithPOPFileModel wpfm;
		private String fileSelectKey;
		public WithPOPSyncRunnable(WithPOPFileModel wpfm, String fileSelectKey) {
			this.wpfm = wpfm;
			this.fileSelectKey = fileSelectKey;
		}
		
		public void run() {
			try {
				String uniqueKey = WSUtil.getStatus(WSStatusTypeEnum.accountSeq) + (new Date()).getTime();
				WSFileTransfer fileTransfer = WSFileTransferFactory.make(new File(this.wpfm.getFILEPATH()), FileTransferType.SEND);
				
				fileTransfer.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
				fileTransfer.addParam("fileKind", this.wpfm.getFILEKIND());
				fileTransfer.addParam("workType", "fileSend");
				
				String filekind = this.wpfm.getFILEKIND();
				// WFMD and WFVF are sent with isImage "N", and every other kind is flagged as an
				// image. A null kind makes the switch throw, and the catch below logs it, skipping
				// both completion and the follow-up request.
				switch (filekind) {
				case "WFMD":
				case "WFVF":
					fileTransfer.addParam("isImage", "N");
					break;
				default:
					fileTransfer.addParam("isImage", "Y");
					break;
				}
				fileTransfer.addParam("fileKey", uniqueKey);
				String response = fileTransfer.startTransfer();
				if (response.equals("ok")) {
					completeReqeust(uniqueKey, this.fileSelectKey, "WithPop");
				}
				reRequest();
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	}
}
