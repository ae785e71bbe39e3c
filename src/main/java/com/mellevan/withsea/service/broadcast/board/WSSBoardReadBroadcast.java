/*
 * Stores the full detail of one board entry from a server response, marks it viewed, replaces its
 * attached file records and then sends the board refresh broadcast. The constructor runs
 * doProcess, which must call setMember first because inputBoard works only from the fields it
 * fills. All failures are rethrown as WSException, with the board model attached when they come
 * from inputBoard.
 */
package com.mellevan.withsea.service.broadcast.board;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.board.BoardFileModel;
import com.mellevan.withsea.model.board.BoardModel;
import com.mellevan.withsea.util.JSONUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class WSSBoardReadBroadcast 
{
	private Context ctx;
	private JSONObject jobj;
	
	/**
	 * Body values copied by setMember; they are only valid after it has run.
	 */
	private String boardNum;
	private String title;
	private String writeDate;
	private String content;
	private String fileNames;
	private String fileNums;
	private String fileSize;

	public WSSBoardReadBroadcast(Context ctx, JSONObject jobj) throws WSException
	{
		this.ctx = ctx;
		this.jobj = jobj;
		
		doProcess();
	}

	private void setMember() throws WSException 
	{
		try
		{
			boardNum = JSONUtil.getBodyValue(jobj, "boardNum");
			title = JSONUtil.getBodyValue(jobj, "title");
			writeDate = JSONUtil.getBodyValue(jobj, "writeDate");
			content = JSONUtil.getBodyValue(jobj, "content");
			fileNames = JSONUtil.getBodyValue(jobj, "fileNames");
			fileNums = JSONUtil.getBodyValue(jobj, "fileNums");
			fileSize = JSONUtil.getBodyValue(jobj, "fileSize");
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}

	private void doProcess() throws WSException 
	{
		try
		{
			setMember();
			
			inputBoard();
			
			doBroadcast();	//Read 한 용역보고서나 정보의 View를 Update하기 위해 보낸다.
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	private void inputBoard() throws WSException
	{
		BoardModel bm = null;
		try
		{
			// There is no insert path here: the row is fetched by boardNum, and if none exists the
			// first setter call throws and the catch wraps it.
			bm = BoardModel.getModelBySeq(boardNum);
			bm.setBOARDSEQ(boardNum);
			bm.setTITLE(title);
			bm.setWRITEDATE(writeDate);
			bm.setCONTENTS(content);
			// "Y" marks the entry as viewed, the opposite of the "N" set when list entries arrive.
			bm.setISVIEW("Y");
			
			BoardModel.updateBoard(bm);
			
			// Names are split on "|" and numbers and sizes on ","; they are matched by position,
			// e.g. "a.pdf|b.pdf" with "3,4" and "100,200" gives file 3 named a.pdf of size 100 and
			// file 4 named b.pdf of size 200. An empty fileNames gives an empty array and no file
			// rows.
			String[] fileNameArr = StringUtils.split(fileNames, "|");
			String[] fileNumArr = StringUtils.split(fileNums, ",");
			String[] fileSizeArr = StringUtils.split(fileSize, ",");

			for (int idx = 0; idx < fileNameArr.length; idx++) 
			{
				// Deleting by board and file number before inserting makes a repeated read replace
				// a file row instead of duplicating it.
				BoardFileModel.delete(boardNum, fileNumArr[idx]);
				BoardFileModel bfm = new BoardFileModel();
				bfm.setBOARDSEQ(boardNum);
				bfm.setFILENAME(fileNameArr[idx]);
				bfm.setFILENUM(fileNumArr[idx]);
				bfm.setFILESIZE(fileSizeArr[idx]);
				
				BoardFileModel.inputFile(bfm);
			}
		}
		catch(Exception e)
		{
			throw new WSException(e).setExceptionData(bm);
		}
	}
	
	private void doBroadcast() 
	{
		Intent itnt = new Intent("com.mellevan.BOARD_REFRESH_INTENT");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
	}
}
