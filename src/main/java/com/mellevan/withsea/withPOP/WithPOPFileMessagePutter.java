/*
 * Builds one outgoing message and its attached file records, then stores them. initPOPMessage
 * fills the message model from the signed-in account and the recipient list, and addFileInfo
 * queues one file record for each saved WithPOPFilePutter. commitDB then inserts the message
 * first, so the sequence read back from it can be stamped on each queued file record before that
 * record is inserted. Calls go in that order, and an instance holds the state for a single
 * message.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;

import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * popMessage 패킷 생성기
 * */
public class WithPOPFileMessagePutter 
{
	private List<WithPOPFileModel> fileModelList;
	private WithPOPModel wpm;
	private Context ctx;
	
	public WithPOPFileMessagePutter(Context ctx)
	{
		this.ctx = ctx;
		wpm = new WithPOPModel();
		fileModelList = new ArrayList<WithPOPFileModel>();
	}
	
	public void initPOPMessage(String roomseq,String msg,int fileCount,List<String> sendList,
			String msgTitle,String replyMonth,String webWrite,String fileKey) 
		throws WSException
	{
		try
		{
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			String name = WSUtil.getStatus(WSStatusTypeEnum.name);
			
			List<FriendModel> fmList = new ArrayList<FriendModel>();
			
			// Each recipient seq is resolved to its friend record; the joiner list keeps the order
			// of sendList.
			for(String fseq : sendList)
				fmList.add(FriendModel.getFriendDataBySeq(fseq));		
			
			wpm.setROOMSEQ(roomseq);
			wpm.setSENDERSEQ(accountseq);
			wpm.setMSGBODY(msg);
			wpm.setSENDDATE(WSUtil.getCurrentTimeStr());
			wpm.setNAME(name);
			wpm.setISVIEW("Y");
			wpm.setFILECOUNT(""+fileCount);
			wpm.setJOINER(fmList);
			wpm.setWEBWRITE(webWrite);
			wpm.setMSGTITLE(msgTitle);
			wpm.setREPLYMONTH(replyMonth);
			wpm.setREPLYCOUNT("0");
			wpm.setRECEIVECOUNT("0");
			wpm.setFILEKEY(fileKey);
			// A new message starts with status "1", zero replies and receipts, and the viewed flag
			// set to "Y".
			wpm.setSENDSTATUS("1");
			wpm.setREPLYRECEIVERSEQ(accountseq);
			
		}
		catch(Exception e)
		{
			// The partly filled model is attached to the exception.
			throw new WSException(e).setExceptionData(this.wpm);
		}
	}
	
	
	/**
	 * fp must already have finished saveFile, because the name, path and four sizes are read from
	 * it. A size type missing from its map makes the unboxing throw. Each file record starts with
	 * send status "00".
	 */
	public void addFileInfo(String roomseq,String fileKind,WithPOPFilePutter fp,String fileNum) 
		throws WSException
	{
		WithPOPFileModel wpfm = new WithPOPFileModel();
		
		try
		{	
			wpfm.setROOMSEQ(roomseq);
			wpfm.setFILEKIND(fileKind);
			wpfm.setFILENAME(fp.getSaveFileName());
			wpfm.setFILEPATH(fp.getSaveFilePath());			
			wpfm.setFILENUM(fileNum);
			wpfm.setFILESENDSTATUS("00");
			
			wpfm.setFILESIZE(""+fp.getSaveFileSize(WithSeaFileType.NORMAL));
			wpfm.setFILESIZETS(""+fp.getSaveFileSize(WithSeaFileType.TSMALL));
			wpfm.setFILESIZETM(""+fp.getSaveFileSize(WithSeaFileType.TMIDDLE));
			wpfm.setFILESIZETL(""+fp.getSaveFileSize(WithSeaFileType.TLARGE));
					
			
			fileModelList.add(wpfm);
				
		}
		catch(Exception e)
		{
			throw new WSException(e).setExceptionData(wpfm);
		}
	}
	
	public String commitDB() throws WSException
	{
		try
		{
			// 데이터 저장
			wpm = WithPOPModel.insertDatabase(wpm);
			
			// 파일 갯수만큼 저장
			String msgseq = wpm.getMSGSEQ();
			
			// If one insert fails, the message and any files stored before it stay in the
			// database; this method does not undo them.
			for(WithPOPFileModel wpfm : fileModelList)
			{
				wpfm.setMSGSEQ(msgseq);
				WithPOPFileModel.insertDatabase(wpfm);		
			}
			
			return msgseq;
		}
		catch(Exception e)
		{
			throw new WSException(e).setExceptionData(this.wpm);
		}
	}
}
