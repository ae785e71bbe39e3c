/*
 * Acts as the messenger for one outgoing file. init builds an InnerManager that assembles the
 * withTalkFileSend header and body from account status, token, device id and the file's name,
 * size, kind and key, and work returns that as JSON. Progress arrives through setFileInfo, and
 * onComplete, onDisconnected and onError each clear the owning WithPOPFileSendWorker's in-progress
 * flag so its isIng wait returns. init must run before work or any callback, since manager and
 * worker are null until then.
 */
package com.mellevan.withsea.withPOP.serviceworker;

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

public class WithPOPFileSendMessenger implements WSSFileSendMessenger{

	
	
	public WithPOPFileSendMessenger(Context ctx){
		this.ctx = ctx;
	}
	private WithPOPFileSendWorker worker;
	/**
	 * Holds the prepared request; created in init.
	 */
	InnerManager manager = null;
	
	public void init(String fileName,long fileSize,String fileKind,String fileKey,WithPOPFileSendWorker worker) throws WSException{
		try{
			this.worker = worker;
			// InnerManager reads account status and fills the maker in its constructor, so any
			// failure there surfaces here as a WSException.
			manager=new InnerManager(fileName,fileSize,fileKind,fileKey);
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	
	@Override
	public JSONObject work(WSSData wssd) {
		JSONObject jobj=null;
		try{
			jobj = this.manager.getJson();
		}catch(Exception e){
			// Clearing the flag releases a thread blocked in the worker's isIng, since no transfer
			// follows a null message.
			this.worker.setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e)); 
		}
		return jobj;
	}

	@Override
	public void setFileInfo(HashMap<String, String> hMap){
		try{
			if(hMap==null){
				this.worker.setIng(false);
				return ;
			}

			String byteSent=hMap.get("byteSent");
			String ing=hMap.get("ing");

			// The byte count is passed on as the string received.
			this.worker.setDatabyte(byteSent);
			// Only the value done ends the transfer here, and any other value leaves the worker
			// waiting. A missing ing key throws on equals and is caught below, which also ends the
			// transfer.
			if(ing.equals("done")){
				this.worker.setIng(false);
			}
		}catch(Exception e){
			if(this.worker!=null) this.worker.setIng(false);
			WSUtil.saveExceptionInfo(new WSException(e));
		}


	}
	@Override
	
	public void onComplete() {
		try{
			this.worker.setIng(false);
		}catch(Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	@Override
	public void onDisconnected(String msg) {
		try{
			this.worker.setIng(false);
		}catch(Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	@Override
	public void onError(String msg) {
		try{
			this.worker.setIng(false);
		}catch(Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	private Context ctx;
	/**
	 * Once set by cancel it stays true; isCancelled reports it.
	 */
	private boolean cancelled=false;
	
	@Override
	public void cancel(){cancelled=true;}
	@Override
	public boolean isCancelled(){return cancelled;	}
	
	
	/**
	 * Assembles the request once, at construction, in a fixed order: account status, a fresh
	 * maker, header, then body. setJsonHeader and setJsonBody need the maker that setJsonInit
	 * creates.
	 */
	private class InnerManager{
		private JSONObject fileJson;
		private String accountseq;
		private WSSMessgeMaker maker;
		private String fileName;
		private long fileSize;
		private String fileKind;
		private String fileKey;
		public InnerManager(String fileName,long fileSize,String fileKind,String fileKey) throws WSException{
			this.fileName = fileName;
			this.fileSize = fileSize;
			this.fileKind = fileKind;
			this.fileKey = fileKey;
			try{
				this.initProcess();
			}catch(Exception e){
				throw new WSException(e);
			}
		}
		
		private void initProcess() throws WSException{
			try{
				this.initUserInfo();
				this.setJsonInit();
				this.setJsonHeader();
				this.setJsonBody();
			}catch(Exception e){
				throw new WSException(e);
			}
		}
		
		private void initUserInfo(){
			this.accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		}
		
		private void setJsonInit(){
			this.fileJson = new JSONObject();
			this.maker = new WSSMessgeMaker();
		}
		
		private void setJsonHeader(){
			maker.setHeader("work","withTalkFileSend");
			maker.setHeader("accountSeq",this.accountseq);

		}
		private void setJsonBody(){
			// Token and device id are read from stored status when the request is built.
			maker.setBody("token",WSUtil.getStatus(WSStatusTypeEnum.token));
			maker.setBody("deviceId",WSUtil.getStatus(WSStatusTypeEnum.machineKey));
			maker.setBody("fileName",this.fileName);
			// The size goes in as a decimal string, so 2048 becomes "2048".
			maker.setBody("fileSize",this.fileSize+"");
			maker.setBody("fileKind",this.fileKind);
			maker.setBody("fileKey",this.fileKey);
		}
		/**
		 * Each call asks the maker to render the message with the header and file-send protocol
		 * classes and overwrites fileJson with the result.
		 */
		public JSONObject getJson() throws WSException{
			try{
				this.fileJson = this.maker.getMESSAGE(WSPrtclHeader.class,WSPrtclMessageFileSend.class);
				}catch(Exception e){
					throw new WSException(e);
				}
			return this.fileJson;
		}
	
	
	}
}
