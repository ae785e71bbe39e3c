/*
 * Stores, deletes and reads one saved last message per room in the MMSC_WITHTALK_LASTMSG table of
 * the local SQLite database. Each static method opens its own WSDBHelperProxy and database, runs
 * one statement, and closes them in finally through WSModel.Close, so calls share no connection.
 * Failures are rethrown as WSException, and the insert also attaches the model so its getData map
 * goes with the error.
 */
package com.mellevan.withsea.model.withtalkroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.util.HashMap;

public class WithTalkRoomLastMsgModel implements WSExceptionData 
{
	/**
	 * Both fields start as empty strings, so a model returned for a room with no row holds ""
	 * rather than null.
	 */
	private String ROOMSEQ = "";
	private String MSG = "";
	
	public static void inputLastMsg(WithTalkRoomLastMsgModel trm) throws Exception
	{
		WSDBHelperProxy WSDB = null;
		
		SQLiteDatabase db = null;
		
		ContentValues values;
		
		try
		{
			WSDB = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = WSDB.getWritableDatabase();
			
			values = new ContentValues();
			values.put("MESSAGE", trm.getMSG());
			values.put("ROOMSEQ", trm.getROOMSEQ());
						
			// insertOrThrow raises on a failed insert instead of returning -1, so the catch below
			// turns it into a WSException carrying this model's data.
			db.insertOrThrow("MMSC_WITHTALK_LASTMSG", null, values);
		}
		catch(Exception e)
		{
			throw new WSException(e).setExceptionData(trm);
		}
		finally
		{
			WSModel.Close(null, db, WSDB);
		}
	}
	
	public static void delete(String roomseq) throws Exception
	{
		WSDBHelperProxy WSDB = null;
		SQLiteDatabase db = null;
		
		try
		{
			WSDB = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = WSDB.getWritableDatabase();
			
			String marr[] = {roomseq};
			// Removes every row whose ROOMSEQ matches; when none match, nothing is deleted and no
			// error is raised.
			db.delete("MMSC_WITHTALK_LASTMSG", "ROOMSEQ=? ", marr);
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(null, db, WSDB);
		}
	}
	
	
	/**
	 * Always returns a model, never null: with no matching row it keeps its "" defaults, and with
	 * several rows each pass overwrites the fields, so the last row read wins.
	 */
	public static WithTalkRoomLastMsgModel selectLastMsg(String roomseq) throws Exception{
		WithTalkRoomLastMsgModel trm = null;
		
		WSDBHelperProxy WSDB = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		StringBuffer query = new StringBuffer();
		
		trm = new WithTalkRoomLastMsgModel();

		try{
			WSDB = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = WSDB.getWritableDatabase();
			
			query.append("SELECT * FROM ") ;
			query.append("MMSC_WITHTALK_LASTMSG ");
			query.append("WHERE ROOMSEQ = ?");
			
		
	        c = db.rawQuery(query.toString(), new String[] {String.valueOf(roomseq)});

	        if (c.moveToFirst()){
				do
				{
					trm.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
					trm.setMSG(c.getString(c.getColumnIndex("MESSAGE")));
				}while(c.moveToNext());	
			}
		}
		catch(Exception e){
			throw new WSException(e);
		}
		finally{
			WSModel.Close(c, db, WSDB);
		}
		return trm;
	}

	/**
	 * The keys match the column names used by the insert, so MSG is reported under "MESSAGE".
	 */
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ROOMSEQ", this.ROOMSEQ);
		hm.put("MESSAGE", this.MSG);
		return hm;
	}
	
	public String getROOMSEQ() {
		return ROOMSEQ;
	}

	public void setROOMSEQ(String rOOMSEQ) {
		ROOMSEQ = rOOMSEQ;
	}

	public String getMSG() {
		return MSG;
	}

	public void setMSG(String mSG) {
		MSG = mSG;
	}

}
