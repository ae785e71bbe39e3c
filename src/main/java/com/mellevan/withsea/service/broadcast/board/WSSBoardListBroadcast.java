/*
 * Merges a server-sent list of board entries into the local board store and, if any stored entry
 * is still unviewed afterwards, sends a local refresh broadcast. All work runs from the
 * constructor: doProcess calls inputBoard, then asks BoardModel for the unviewed count. Each item
 * of the body array "lists" is matched by its boardNum: a stored row is overwritten only when the
 * incoming writeDate is later, and a missing row is inserted, both flagged "N". Any failure
 * surfaces as WSException, carrying the model being handled when it came from inputBoard.
 */
package com.mellevan.withsea.service.broadcast.board;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.board.BoardModel;
import com.mellevan.withsea.util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSBoardListBroadcast 
{
	private Context ctx;
	private JSONObject jobj;
	
	/**
	 * Building the object does the whole job, so callers must handle WSException here; no separate
	 * call is needed.
	 */
	public WSSBoardListBroadcast(Context ctx, JSONObject jobj) throws WSException
	{
		this.ctx = ctx;
		this.jobj = jobj;
		
		doProcess();
	}

	private void doProcess() throws WSException 
	{
		try
		{
			inputBoard();
			
			int nCnt = BoardModel.getNotViewCount();
			// A count of zero sends nothing, so a list with no new or changed entries (and no
			// older unviewed ones) causes no screen refresh.
			if(nCnt>0)
			{
				doBroadcast();
			}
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
			JSONArray arr = JSONUtil.getBodyJSONArray(jobj, "lists");
			for (int idx = 0; idx < arr.length(); idx++) 
			{
				JSONObject jo = arr.getJSONObject(idx);
				
				bm = BoardModel.getModelBySeq(jo.getString("boardNum"));
				if(bm!=null)
				{
					SimpleDateFormat	transFormat = null;
					Date					insertDate = null, updateDate = null;
					// Both the stored and the incoming dates must match this pattern; a
					// ParseException ends the loop and is wrapped by the catch below.
					transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
					
	
					insertDate	= transFormat.parse(bm.getWRITEDATE());
					updateDate	= transFormat.parse(jo.getString("writeDate"));
	
					// A negative result means the stored date is earlier than the incoming one; an
					// equal or later incoming date leaves the row and its view flag untouched, so
					// resending the same list does not mark entries unviewed again.
					int compare = insertDate.compareTo(updateDate);
					if(compare<0)
					{
						bm.setBOARDSEQ(jo.getString("boardNum"));
						bm.setFILECOUNT(jo.getString("fileCount"));
						bm.setTITLE(jo.getString("title"));
						// The board type is read from the body, not from the item, so every entry
						// in one message gets the same type.
						bm.setBOARDTYPE(JSONUtil.getBodyValue(jobj, "boardType"));
						bm.setWRITEDATE(jo.getString("writeDate"));
						bm.setISVIEW("N");
						
						BoardModel.updateBoard(bm);
					}
				}
				else
				{
					bm = new BoardModel();
					bm.setBOARDSEQ(jo.getString("boardNum"));
					bm.setFILECOUNT(jo.getString("fileCount"));
					bm.setTITLE(jo.getString("title"));
					bm.setWRITEDATE(jo.getString("writeDate"));
					bm.setBOARDTYPE(JSONUtil.getBodyValue(jobj, "boardType"));
					bm.setISVIEW("N");
					
					BoardModel.inputBoard(bm);
				}
			}
		}
		catch(Exception e)
		{
			// bm is the model of the item being processed, or the previous item's if the failure
			// came before the lookup, or null on the first item.
			throw new WSException(e).setExceptionData(bm);
		}
	}
	
	private void doBroadcast() 
	{
		Intent itnt = new Intent("com.mellevan.BOARD_REFRESH_INTENT");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
	}
}
