/*
 * Persists and reads attachment rows of the MMSC_BOARD_FILES table, one row per BoardFileModel,
 * keyed by the pair BOARDSEQ and FILENUM. Each static method opens its own WSDBHelperProxy and
 * database and runs one insert, query, update or delete. Any failure is rethrown wrapped in
 * WSException, and the cursor, database and helper go to WSModel.Close in finally, so no
 * connection is shared between calls. Reads copy every column into a fresh instance through the
 * setters, and writes read the model through the getters. equals and hashCode use the same key
 * pair, and getData exposes all six fields as a string map for WSExceptionData.
 */
package com.mellevan.withsea.model.board;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoardFileModel implements WSExceptionData {

	/**
	 * All six fields start as empty strings, so a field that is never set is written as "" rather
	 * than NULL; fields filled from a cursor can still become null when the column holds NULL.
	 */
	private String BOARDSEQ="";
	private String FILENUM="";
	private String FILEKIND="";
	private String FILENAME="";
	private String FILEPATH="";
	private String FILESIZE="";

	/**
	 * Inserts all six fields as one row; insertOrThrow raises on a constraint failure such as an
	 * existing key, and that error reaches the caller wrapped in WSException.
	 */
	public static void inputFile(BoardFileModel bfm) throws Exception{

		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;

		try{

			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("BOARDSEQ", bfm.getBOARDSEQ());
			values.put("FILENUM", bfm.getFILENUM());
			values.put("FILEKIND", bfm.getFILEKIND());
			values.put("FILENAME", bfm.getFILENAME());
			values.put("FILEPATH", bfm.getFILEPATH());
			values.put("FILESIZE", bfm.getFILESIZE());

			db.insertOrThrow("MMSC_BOARD_FILES", null, values);


		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Returns every file row for one board ordered by FILENUM ascending, or an empty list when
	 * none match; each row becomes a new model.
	 */
	public static List<BoardFileModel> getBoardFileList(String boardseq) throws Exception{

		ArrayList<BoardFileModel> list=new ArrayList<BoardFileModel>();

		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;
		Cursor c = null;
		StringBuffer query;
		try{

			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			query =new StringBuffer();
			query.append(" select ");
			query.append(" * ");
			query.append(" from MMSC_BOARD_FILES ");
			query.append(" where BOARDSEQ=? order by FILENUM asc");
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(boardseq)});

			// moveToFirst is false on an empty result, so the do-while body, which reads the
			// current row, runs only when at least one row exists.
			if(c.moveToFirst()){
				do{
					BoardFileModel bfm=new BoardFileModel();
					bfm.setBOARDSEQ(c.getString(c.getColumnIndex("BOARDSEQ")));
					bfm.setFILEKIND(c.getString(c.getColumnIndex("FILEKIND")));
					bfm.setFILENAME(c.getString(c.getColumnIndex("FILENAME")));
					bfm.setFILENUM(c.getString(c.getColumnIndex("FILENUM")));
					bfm.setFILEPATH(c.getString(c.getColumnIndex("FILEPATH")));
					bfm.setFILESIZE(c.getString(c.getColumnIndex("FILESIZE")));
					list.add(bfm);
				}while(c.moveToNext());
			}
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return list;
	}

	/**
	 * Removes the row matching both keys; when none matches, nothing is deleted and no error is
	 * raised.
	 */
	public static void delete(String bseq,String filenum) throws Exception{

		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;

		try{

			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			db.delete("MMSC_BOARD_FILES","BOARDSEQ=? and FILENUM=?", new String[]{bseq,filenum});

		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Unlike the board lookup, this returns a model even when no row matches, with every field
	 * left as "", so callers must check fields rather than test for null.
	 */
	public static BoardFileModel getModelBySeq(String bseq,String filenum) throws Exception{

		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;
		Cursor c = null;
		StringBuffer query;
		BoardFileModel bfm=null;
		try{

			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			query =new StringBuffer();
			query.append(" select ");
			query.append(" * ");
			query.append(" from MMSC_BOARD_FILES ");
			query.append(" where BOARDSEQ=? and FILENUM=?");
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(bseq),String.valueOf(filenum)});
			bfm=new BoardFileModel();
			if(c.moveToFirst()){
				bfm.setBOARDSEQ(c.getString(c.getColumnIndex("BOARDSEQ")));
				bfm.setFILEKIND(c.getString(c.getColumnIndex("FILEKIND")));
				bfm.setFILENAME(c.getString(c.getColumnIndex("FILENAME")));
				bfm.setFILENUM(c.getString(c.getColumnIndex("FILENUM")));
				bfm.setFILEPATH(c.getString(c.getColumnIndex("FILEPATH")));
				bfm.setFILESIZE(c.getString(c.getColumnIndex("FILESIZE")));
			}
		}catch(Exception e){
			// bfm is still null when the failure comes before the instance is created, so the
			// attached exception data may be null or an empty model.
			throw new WSException(e).setExceptionData(bfm);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return bfm;
	}

	/**
	 * Changes only FILEPATH of the row named by the model's BOARDSEQ and FILENUM; the model's
	 * other fields are ignored, and a key with no row updates nothing.
	 */
	public static void updateFilePath(BoardFileModel model) throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;
		try{
			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("FILEPATH", model.getFILEPATH());
			db.update("MMSC_BOARD_FILES", values, "BOARDSEQ=? and FILENUM=?", new String[]{model.getBOARDSEQ(),model.getFILENUM()});
		}catch(Exception e){
			throw new WSException(e).setExceptionData(model);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Equality needs the exact same class and equal BOARDSEQ and FILENUM; the other four fields
	 * are not compared.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj==null) return false;
		if(!(obj instanceof BoardFileModel)) return false;
		if(obj.getClass() != this.getClass()) return false;

		BoardFileModel model = (BoardFileModel)obj;
		return model.getBOARDSEQ().equals(this.getBOARDSEQ()) && model.getFILENUM().equals(this.getFILENUM());
	}

	@Override
	public int hashCode() {
		// Mixes the same two fields as equals, so equal models hash alike; with both fields null
		// the result is 89*3 = 267.
		int hash = 3;
		hash = 89 * hash + (this.BOARDSEQ == null ? 0 : this.BOARDSEQ.hashCode())
		+ (this.FILENUM != null ? this.getFILENUM().hashCode() : 0);
		return hash;
	}

	/**
	 * Returns a new map of all six fields by column name, the data exposed through
	 * WSExceptionData.
	 */
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm=new HashMap<String, String>();
		hm.put("BOARDSEQ", this.BOARDSEQ);
		hm.put("FILENUM", this.FILENUM);
		hm.put("FILEKIND", this.FILEKIND);
		hm.put("FILENAME", this.FILENAME);
		hm.put("FILEPATH", this.FILEPATH);
		hm.put("FILESIZE", this.FILESIZE);
		return hm;
	}


	/*getter,setters*/

	public String getBOARDSEQ() {
		return BOARDSEQ;
	}

	public void setBOARDSEQ(String bOARDSEQ) {
		BOARDSEQ = bOARDSEQ;
	}

	public String getFILENUM() {
		return FILENUM;
	}

	public void setFILENUM(String fILENUM) {
		FILENUM = fILENUM;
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
}
