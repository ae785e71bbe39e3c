/*
 * Holds one row of the MMSC_WITHTALK_FILES table, a file attached to a chat message and keyed by
 * ROOMSEQ plus MSGSEQ, with its name, path, kind, four size strings and a satellite sync state.
 * Static helpers read, insert and update those rows and delete the files their paths point to.
 * Each helper opens its own WSDBHelperProxy, runs one statement and passes its cursor, database
 * and helper to WSModel.Close in a finally block, so calls share no connection state. Sizes are
 * set on the model with setFileSizeToModel and then saved per column with updateFileSize, or all
 * at once with updateFileInfo. Failures are rethrown as WSException, several of them carrying the
 * model or the pending delete list as exception data.
 */
package com.mellevan.withsea.model.withtalk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.util.FileDeleteLabor;

import java.util.HashMap;

/**
 * Implements WSExceptionData so a failing helper can attach the model, and getData exposes every
 * field under its column name.
 */
public class WithTalkFileModel implements WSExceptionData {
	
	/**
	 * Fields start as empty strings rather than null, so on a fresh model getData and the
	 * ContentValues writes give "" for any column that was never set.
	 */
	private String ROOMSEQ    = "";
	private String MSGSEQ     = "";
	private String FILEKIND   = "";
	private String FILENAME   = "";
	private String FILEPATH   = "";
	/**
	 * FILESIZE holds the NORMAL size, and FILESIZETS, FILESIZETM and FILESIZETL hold the TSMALL,
	 * TMIDDLE and TLARGE sizes, following the mapping in setFileSizeToModel.
	 */
	private String FILESIZE   = "";
	private String FILESIZETS   = "";
	private String FILESIZETM   = "";
	private String FILESIZETL   = "";
	
	/**
	 * Takes one of the FILE_SATELLITE_* codes below; getModelByKey reads it back and
	 * updateFileInfo writes it.
	 */
	private String ISSATELLITE = "";
	
	// ISSATELLITE values
	public static final String FILE_SATELLITE_INIT     = "00";
	public static final String FILE_SATELLITE_NOT_SYSNC= "01";     
	public static final String FILE_SATELLITE_SYSNC    = "02";
	
	public WithTalkFileModel(){}

	@Override
	public HashMap<String, String> getData() {
		// A new map is built on every call, so a caller can change it without touching the model.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ROOMSEQ", ROOMSEQ);
		hm.put("MSGSEQ", MSGSEQ);
		hm.put("FILEKIND", FILEKIND);
		hm.put("FILENAME", FILENAME);
		hm.put("FILEPATH", FILEPATH);
		hm.put("FILESIZE", FILESIZE);
		hm.put("FILESIZETS", FILESIZETS);
		hm.put("FILESIZETM", FILESIZETM);
		hm.put("FILESIZETL", FILESIZETL);
		
		hm.put("ISSATELLITE", ISSATELLITE);

		return hm;
	}
	
	/**
	 * Deletes from storage every file recorded for the room by queuing each FILEPATH into one
	 * FileDeleteLabor and running it once; the table rows are left in place. A room with no rows
	 * runs the labor with nothing queued.
	 */
	public static void deletePhysicalFileByRoomSeq(String ROOMSEQ) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		FileDeleteLabor deleteLabor = new FileDeleteLabor();
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" FILEPATH ");
			query.append(" from MMSC_WITHTALK_FILES  ");
			query.append(" where ROOMSEQ=?");
			
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(ROOMSEQ)});
			
			
			if(c.moveToFirst()){
				do{
					deleteLabor.add(c.getString(c.getColumnIndex("FILEPATH")));
				}while (c.moveToNext());	
			}
			
			deleteLabor.runDelete();
		} catch (Exception e) {
			// The exception carries the labor, so a handler can see which paths had been queued
			// when the query or delete failed.
			throw new WSException(e).setExceptionData(deleteLabor);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
	}
	
	/**
	 * Looks up the row by key first; when there is no row, nothing is deleted and no error is
	 * raised.
	 */
	public static void deletePhysicalFileByMsgSeq(String roomSeq, String msgSeq) throws WSException{
		try{
			WithTalkFileModel wtfm = getModelByKey(roomSeq, msgSeq);
			if(wtfm != null){
				FileDeleteLabor deleteLabor = new FileDeleteLabor();
				deleteLabor.add(wtfm.getFILEPATH()).runDelete();
			}
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Stores size as a decimal string in the field that ftype selects. For example, TMIDDLE with
	 * 2048 sets FILESIZETM to "2048". The database is untouched until updateFileSize or
	 * updateFileInfo runs, and a null ftype makes the switch throw, which is rethrown as
	 * WSException.
	 */
	public static void setFileSizeToModel(WithSeaFileType ftype, WithTalkFileModel wtfm, long size) throws WSException{
		try{
			switch(ftype){
				case NORMAL:
					wtfm.setFILESIZE(size+"");
					break;
				case TSMALL:
					wtfm.setFILESIZETS(size+"");
					break;
				case TMIDDLE:
					wtfm.setFILESIZETM(size+"");
					break;
				case TLARGE:
					wtfm.setFILESIZETL(size+"");
					break;
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Writes only the one size column that ftype selects, taking its value from the model, to the
	 * row matching the model's ROOMSEQ and MSGSEQ. Call setFileSizeToModel with the same ftype
	 * first, or the stored value is whatever the model already held.
	 */
	public static void updateFileSize(WithTalkFileModel wtfm, WithSeaFileType ftype) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			switch(ftype){
				case NORMAL:
					values.put("FILESIZE", wtfm.getFILESIZE());
					break;
				case TSMALL:
					values.put("FILESIZETS", wtfm.getFILESIZETS());
					break;
				case TMIDDLE:
					values.put("FILESIZETM", wtfm.getFILESIZETM());
					break;
				case TLARGE:
					values.put("FILESIZETL", wtfm.getFILESIZETL());
					break;
			}
			
			// If no case matched, values is empty and Android's update rejects it with an
			// IllegalArgumentException, which surfaces as WSException. A key that matches no row
			// updates nothing and raises no error.
			db.update("MMSC_WITHTALK_FILES", values, "ROOMSEQ=? and MSGSEQ=?",
					new String[]{wtfm.getROOMSEQ(), wtfm.getMSGSEQ()});
		
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wtfm);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Overwrites every non-key column, ISSATELLITE included, from the model, so any field still at
	 * "" is written as an empty string. The row is found by ROOMSEQ and MSGSEQ.
	 */
	public static void updateFileInfo(WithTalkFileModel wtfm) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("FILEPATH", wtfm.getFILEPATH());
			values.put("FILENAME", wtfm.getFILENAME());
			values.put("FILEKIND", wtfm.getFILEKIND());
			values.put("FILESIZE", wtfm.getFILESIZE());
			values.put("FILESIZETS", wtfm.getFILESIZETS());
			values.put("FILESIZETM", wtfm.getFILESIZETM());
			values.put("FILESIZETL", wtfm.getFILESIZETL());
			values.put("ISSATELLITE", wtfm.getISSATELLITE());
			
			db.update("MMSC_WITHTALK_FILES", values, "ROOMSEQ=? and MSGSEQ=?",
					new String[]{wtfm.getROOMSEQ(), wtfm.getMSGSEQ()});
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wtfm);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}
	
	// Returns true when no matching row exists
	public static  boolean hasFileInfo(String msgSeq, String roomSeq) throws Exception{	
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
	
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			
			query.append(" SELECT ");
			// COUNT(1) always yields exactly one row, so moveToFirst succeeds and retnum becomes
			// the number of rows for this message and room.
			query.append(" COUNT(1) ");
			query.append(" from MMSC_WITHTALK_FILES ");
			query.append(" WHERE MSGSEQ=?");
			query.append(" AND ROOMSEQ=?");
			
			// Binds msgSeq then roomSeq, which is the order of both the placeholders and this
			// method's parameters.
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgSeq), String.valueOf(roomSeq)});
			
		
			int retnum = 0;
			if(c.moveToFirst()){
				
				retnum = c.getInt(0);
			}
			
			boolean ret = false;
			if(retnum==0){
				ret = true;
			}
			
			return ret;
			
		} catch (Exception e) {
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		
	}
	
	//유니크키로 조회함
	public static WithTalkFileModel getModelByKey(String roomseq, String msgseq) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		WithTalkFileModel wtfm = null;
	
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" * ");
			query.append(" from MMSC_WITHTALK_FILES ");
			query.append(" where MSGSEQ=?");
			query.append(" and ROOMSEQ=?");
			
			// Binds msgseq then roomseq to match the WHERE order, although this method takes
			// roomseq first.
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq), String.valueOf(roomseq)});
			
			// Only the first matching row is read; with no match wtfm stays null and null is
			// returned.
			if(c.moveToFirst()){
				wtfm = new WithTalkFileModel();
				
				wtfm.setFILEKIND(c.getString(c.getColumnIndex("FILEKIND")));
				wtfm.setFILENAME(c.getString(c.getColumnIndex("FILENAME")));
				wtfm.setFILEPATH(c.getString(c.getColumnIndex("FILEPATH")));
				wtfm.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
				wtfm.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
				
				wtfm.setFILESIZE(c.getString(c.getColumnIndex("FILESIZE")));
				wtfm.setFILESIZETS(c.getString(c.getColumnIndex("FILESIZETS")));
				wtfm.setFILESIZETM(c.getString(c.getColumnIndex("FILESIZETM")));
				wtfm.setFILESIZETL(c.getString(c.getColumnIndex("FILESIZETL")));
				wtfm.setISSATELLITE(c.getString(c.getColumnIndex("ISSATELLITE")));
			}
		} catch (Exception e) {
			// wtfm here is null if the failure came before a row was found, or a partly filled
			// model if reading a column failed.
			throw new WSException(e).setExceptionData(wtfm);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		
		return wtfm;
	}
	
	/**
	 * Inserts a new row from the model and returns the same instance. insertOrThrow raises
	 * SQLException on a constraint failure, which is rethrown as WSException with the model
	 * attached.
	 */
	public static WithTalkFileModel insertDatabase(WithTalkFileModel wtfm) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			
			// The column names are lower-case here, but SQLite matches column names
			// case-insensitively, so they address the same columns that are read elsewhere in
			// upper case.
			values.put("roomseq", wtfm.getROOMSEQ());
			values.put("msgseq", wtfm.getMSGSEQ());
			values.put("filekind", wtfm.getFILEKIND());
			values.put("filename", wtfm.getFILENAME());
			values.put("filepath", wtfm.getFILEPATH());
			values.put("filesize", wtfm.getFILESIZE());
			values.put("filesizets", wtfm.getFILESIZETS());
			values.put("filesizetm", wtfm.getFILESIZETM());
			values.put("filesizetl", wtfm.getFILESIZETL());
			
			db.insertOrThrow("MMSC_WITHTALK_FILES", null , values);
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wtfm);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
		
		return wtfm;
	}

	public String getROOMSEQ() {
		return ROOMSEQ;
	}

	public void setROOMSEQ(String rOOMSEQ) {
		ROOMSEQ = rOOMSEQ;
	}

	public String getMSGSEQ() {
		return MSGSEQ;
	}

	public void setMSGSEQ(String mSGSEQ) {
		MSGSEQ = mSGSEQ;
	}

	public String getFILEKIND() {
		return FILEKIND;
	}

	public void setFILEKIND(String fILEKIND) {
		FILEKIND = fILEKIND;
	}

	public String getFILENAME() {
		return FILENAME;
	}

	public void setFILENAME(String fILENAME) {
		FILENAME = fILENAME;
	}

	public String getFILEPATH() {
		return FILEPATH;
	}

	public void setFILEPATH(String fILEPATH) {
		FILEPATH = fILEPATH;
	}

	public String getFILESIZE() {
		return FILESIZE;
	}

	public void setFILESIZE(String fILESIZE) {
		FILESIZE = fILESIZE;
	}

	public String getFILESIZETS() {
		return FILESIZETS;
	}

	public void setFILESIZETS(String fILESIZETS) {
		FILESIZETS = fILESIZETS;
	}

	public String getFILESIZETM() {
		return FILESIZETM;
	}

	public void setFILESIZETM(String fILESIZETM) {
		FILESIZETM = fILESIZETM;
	}

	public String getFILESIZETL() {
		return FILESIZETL;
	}

	public void setFILESIZETL(String fILESIZETL) {
		FILESIZETL = fILESIZETL;
	}
	
	public String getISSATELLITE() {
		return ISSATELLITE;
	}

	public void setISSATELLITE(String iSSATELLITE) {
		ISSATELLITE = iSSATELLITE;
	}
}
