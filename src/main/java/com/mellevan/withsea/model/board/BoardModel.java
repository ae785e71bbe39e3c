/*
 * Stores and reads board posts in the MMSC_BOARD table, keyed by BOARDSEQ, and tracks unread posts
 * through the ISVIEW column. Every static method builds its own WSDBHelperProxy and database.
 * Failures are rethrown wrapped in WSException, and the cursor, database and helper go to
 * WSModel.Close in finally. Listing takes two steps: getSeqList or getSeqListNew returns one page
 * of BOARDSEQ values, newest first, and getModelBySeq then loads each post. getNotViewCount counts
 * rows whose ISVIEW is 'N', and updateStatus sets a row to 'Y', which takes it out of that count.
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

public class BoardModel implements WSExceptionData {

	/**
	 * Fields default to "", so an unset field is inserted as an empty string; values loaded from a
	 * NULL column become null.
	 */
	private String BOARDSEQ="";
	private String BOARDTYPE="";
	private String TITLE="";
	private String CONTENTS="";
	private String WRITEDATE="";
	private String ISVIEW="";
	private String FILECOUNT="";
	/**
	 * Page size used for the query offset; the LIMIT row count is written as the literal 10, so
	 * changing this constant moves only the offset.
	 */
	private static final int LISTAMOUNT=10;

	/**
	 * Inserts all seven fields including BOARDSEQ; insertOrThrow raises on a constraint failure
	 * such as a duplicate key, and the caller receives it wrapped in WSException.
	 */
	public static void inputBoard(BoardModel bm) throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;

		try{

			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("BOARDSEQ", bm.getBOARDSEQ());
			values.put("BOARDTYPE", bm.getBOARDTYPE());
			values.put("TITLE", bm.getTITLE());
			values.put("CONTENTS", bm.getCONTENTS());
			values.put("WRITEDATE", bm.getWRITEDATE());
			values.put("ISVIEW", bm.getISVIEW());
			values.put("FILECOUNT", bm.getFILECOUNT());

			db.insertOrThrow("MMSC_BOARD", null, values);

		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Overwrites every column except BOARDSEQ, which only selects the row; if no row has that
	 * BOARDSEQ, nothing changes and no error is raised.
	 */
	public static void updateBoard(BoardModel bm) throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;

		try{

			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("BOARDTYPE", bm.getBOARDTYPE());
			values.put("TITLE", bm.getTITLE());
			values.put("CONTENTS", bm.getCONTENTS());
			values.put("WRITEDATE", bm.getWRITEDATE());
			values.put("ISVIEW", bm.getISVIEW());
			values.put("FILECOUNT", bm.getFILECOUNT());

			db.update("MMSC_BOARD", values, "BOARDSEQ=?",new String[]{bm.getBOARDSEQ()});

		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * With an empty extra clause the only filter is BOARDTYPE, so whereArgs holds just the board
	 * type.
	 */
	public static List<String> getSeqList(String boardType,int currentPage) throws Exception{

		List<String> list;
		String where="";
		try{
			list=getSeqList(boardType, where,new String[]{String.valueOf(boardType)},currentPage);
		}catch(Exception e){
			throw new WSException(e);
		}
		return list;
	}

	/**
	 * Restricts the page to posts whose BOARDSEQ is above newRow; newRow is bound second because
	 * its clause follows BOARDTYPE=? in the query text.
	 */
	public static List<String> getSeqListNew(String boardType,int currentPage,String newRow) throws Exception{

		List<String> list;
		String where=" and BOARDSEQ > ?";
		try{
			list=getSeqList(boardType, where,new String[]{String.valueOf(boardType),newRow},currentPage);
		}catch(Exception e){
			throw new WSException(e);
		}
		return list;
	}

	// whereArgs binds the BOARDTYPE placeholder first, then any placeholders in where
	private static List<String> getSeqList(String boardType,String where,String[] whereArgs,int currentPage) throws Exception{

		ArrayList<String> list=new ArrayList<String>();
		StringBuffer query;
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try{

			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			query =new StringBuffer();
			query.append(" select ");
			query.append(" BOARDSEQ ");
			query.append(" from MMSC_BOARD ");
			// The extra clause is spliced in before ORDER BY, so it must begin with "and" to join
			// the BOARDTYPE condition.
			query.append(" where BOARDTYPE=? "+where+" order by BOARDSEQ desc ");
			// The offset is (currentPage-1)*LISTAMOUNT: page 1 gives limit 0,10, and page 3 gives
			// limit 20,10, which are rows 21 to 30 in descending BOARDSEQ order.
			query.append(" limit "+((currentPage-1)*LISTAMOUNT)+",10");
			c = db.rawQuery(query.toString(), whereArgs);
			// An empty result leaves the list empty rather than null.
			if(c.moveToFirst()){
				do{
					list.add(c.getString(c.getColumnIndex("BOARDSEQ")));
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
	 * Returns null when no row has this BOARDSEQ; otherwise returns a new model filled from every
	 * column.
	 */
	public static BoardModel getModelBySeq(String bseq) throws Exception{

		StringBuffer query;
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;
		Cursor c = null;
		BoardModel bm =null;

		try{

			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			query =new StringBuffer();
			query.append(" select ");
			query.append(" * ");
			query.append(" from MMSC_BOARD ");
			query.append(" where BOARDSEQ=?");
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(bseq)});
			if(c.moveToFirst()){

				bm =new BoardModel();
				bm.setBOARDSEQ(c.getString(c.getColumnIndex("BOARDSEQ")));
				bm.setBOARDTYPE(c.getString(c.getColumnIndex("BOARDTYPE")));
				bm.setTITLE(c.getString(c.getColumnIndex("TITLE")));
				bm.setCONTENTS(c.getString(c.getColumnIndex("CONTENTS")));
				bm.setWRITEDATE(c.getString(c.getColumnIndex("WRITEDATE")));
				bm.setISVIEW(c.getString(c.getColumnIndex("ISVIEW")));
				bm.setFILECOUNT(c.getString(c.getColumnIndex("FILECOUNT")));
			}
		}catch(Exception e){
			// bm is null when the failure comes before a row was read, so the attached exception
			// data may be null.
			throw new WSException(e).setExceptionData(bm);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return bm;
	}

	/**
	 * Rows whose ISVIEW is anything other than 'N', including "" or NULL, are not counted.
	 */
	public static int getNotViewCount() throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db=null;
		int ret=0;
		Cursor c = null;
		try {
			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db=wsdb.getReadableDatabase();
			StringBuffer query=new StringBuffer();
			query.append(" select ");
			query.append(" count(*) ");
			query.append(" from MMSC_BOARD ");
			// SQLite treats column names case-insensitively, so isview here is the ISVIEW column
			// that updateStatus writes.
			query.append(" where isview='N' " );

			c = db.rawQuery(query.toString(), null);
			// count(*) always yields exactly one row, so ret becomes that count; the starting 0 is
			// returned only if moveToFirst fails.
			if(c.moveToFirst()){
				ret= c.getInt(0);
			}
		} catch (Exception e) {
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return ret;
	}

	/**
	 * Marks one post as viewed; calling it again, or for an unknown BOARDSEQ, changes no count and
	 * raises no error.
	 */
	public static void updateStatus(String boradSeq) throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db = null;
		try{
			wsdb=new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ISVIEW", "Y");
			db.update("MMSC_BOARD", values, "BOARDSEQ=?", new String[]{boradSeq});
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Only BOARDSEQ decides equality, so two loads of the same post are equal even if other fields
	 * differ; an object of any other class is never equal.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj==null) return false;
		if(!(obj instanceof BoardModel)) return false;
		if(obj.getClass() != this.getClass()) return false;

		BoardModel model = (BoardModel)obj;
		return model.getBOARDSEQ().equals(this.getBOARDSEQ());
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, so equal models hash alike; a null BOARDSEQ yields
		// 267.
		int hash = 3;
		hash = 89 * hash + (this.BOARDSEQ == null ? 0 : this.BOARDSEQ.hashCode());
		return hash;
	}

	/**
	 * Returns a new map of all seven fields by column name, the data exposed through
	 * WSExceptionData.
	 */
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm=new HashMap<String, String>();
		hm.put("BOARDSEQ", this.BOARDSEQ);
		hm.put("BOARDTYPE", this.BOARDTYPE);
		hm.put("TITLE", this.TITLE);
		hm.put("CONTENTS", this.CONTENTS);
		hm.put("WRITEDATE", this.WRITEDATE);
		hm.put("ISVIEW", this.ISVIEW);
		hm.put("FILECOUNT", this.FILECOUNT);
		return hm;
	}

	/*getter,setters*/

	public String getBOARDSEQ() {
		return BOARDSEQ;
	}

	public void setBOARDSEQ(String bOARDSEQ) {
		BOARDSEQ = bOARDSEQ;
	}

	public String getBOARDTYPE() {
		return BOARDTYPE;
	}

	public void setBOARDTYPE(String bOARDTYPE) {
		BOARDTYPE = bOARDTYPE;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getCONTENTS() {
		return CONTENTS;
	}

	public void setCONTENTS(String cONTENTS) {
		CONTENTS = cONTENTS;
	}

	public String getWRITEDATE() {
		return WRITEDATE;
	}

	public void setWRITEDATE(String wRITEDATE) {
		WRITEDATE = wRITEDATE;
	}

	public String getISVIEW() {
		return ISVIEW;
	}

	public void setISVIEW(String iSVIEW) {
		ISVIEW = iSVIEW;
	}

	public String getFILECOUNT() {
		return FILECOUNT;
	}

	public void setFILECOUNT(String fILECOUNT) {
		FILECOUNT = fILECOUNT;
	}
}
