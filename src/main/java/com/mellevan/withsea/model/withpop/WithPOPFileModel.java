/*
 * Holds one attachment row of the MMSC_WITHPOP_FILES table: its room, message and file number
 * keys, its file kind, name and path, its four size columns, its send status and its ISSATELLITE
 * value. Static methods insert, update, read and count these rows, and delete the files on disk
 * that the rows point to. Each static method opens its own WSDBHelperProxy and releases the
 * cursor, database and helper in finally through WSModel.Close, so calls share no open connection.
 * Every update picks out one row by ROOMSEQ, MSGSEQ and FILENUM together. Failures are rethrown as
 * WSException, most with this model attached through getData.
 */
package com.mellevan.withsea.model.withpop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.util.FileDeleteLabor;
import com.mellevan.withsea.withPOP.WithPOPFileModelCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WithPOPFileModel implements WSExceptionData{
	
	public static final String STATUSBEFORE = "00";
	public static final String STATUSDONE = "01";
	
	/**
	 * Every field starts as an empty string, so an instance built with the default constructor
	 * inserts "" rather than NULL for any field left unset; values read back through the setters
	 * can still be null when the column holds NULL.
	 */
	private String ROOMSEQ = "";
	private String MSGSEQ = "";
	private String FILENUM = "";
	private String FILEKIND = "";
	private String FILENAME = "";
	private String FILEPATH = "";
	private String FILESIZE = "";
	private String FILESIZETS = "";
	private String FILESIZETM = "";
	private String FILESIZETL = "";
	private String FILESENDSTATUS = "";
	private String ISSATELLITE = "";
	
	
	/**
	 * Writes every field as a new row and returns the same instance it was given. insertOrThrow
	 * raises an exception instead of returning -1, so a constraint failure reaches the catch and
	 * is rethrown as WSException carrying wpfm.
	 */
	public static WithPOPFileModel insertDatabase(WithPOPFileModel wpfm
			) throws Exception 
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("roomseq", wpfm.getROOMSEQ());
			values.put("msgseq", wpfm.getMSGSEQ());
			values.put("filenum", wpfm.getFILENUM());
			values.put("filekind", wpfm.getFILEKIND());
			values.put("filename", wpfm.getFILENAME());
			values.put("filepath", wpfm.getFILEPATH());
			values.put("filesize", wpfm.getFILESIZE());
			values.put("filesizets", wpfm.getFILESIZETS());
			values.put("filesizetm", wpfm.getFILESIZETM());
			values.put("filesizetl", wpfm.getFILESIZETL());
			values.put("filesendstatus", wpfm.getFILESENDSTATUS());
			values.put("ISSATELLITE", wpfm.getISSATELLITE());
			
			db.insertOrThrow("MMSC_WITHPOP_FILES"
						, null, values);
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wpfm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
		return wpfm;
	}
	
	/**
	 * Changes only the FILEPATH column of the row matching the three keys. If no row matches,
	 * update changes nothing and no exception is raised. Being static synchronized, it shares one
	 * lock, the class object, with the other synchronized methods here.
	 */
	public static synchronized void updateFilePath(WithPOPFileModel wpfm
			) throws Exception 
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("FILEPATH", wpfm.getFILEPATH());
			
			db.update("MMSC_WITHPOP_FILES"
						, values
						,"ROOMSEQ=? and "
						+"MSGSEQ=? and "
						+"FILENUM=?"
						, new String[]{wpfm.getROOMSEQ(),wpfm.getMSGSEQ(),wpfm.getFILENUM()});
			
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wpfm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Writes the single size column chosen by ftype. NORMAL maps to FILESIZE, TLARGE to
	 * FILESIZETL, TMIDDLE to FILESIZETM and TSMALL to FILESIZETS. This matches the mapping used by
	 * setFileSizeToModel, so a caller sets the size with that method and then persists it here.
	 */
	public static synchronized void updateFileSize(WithPOPFileModel wpfm,WithSeaFileType ftype
			) throws Exception 
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			
			switch(ftype)
			{
			case NORMAL:
				values.put("FILESIZE", wpfm.getFILESIZE());
				break;
			case TLARGE:
				values.put("FILESIZETL", wpfm.getFILESIZETL());
				break;
			case TMIDDLE:
				values.put("FILESIZETM", wpfm.getFILESIZETM());
				break;
			case TSMALL:
				values.put("FILESIZETS", wpfm.getFILESIZETS());
				break;
			default:break;
			}
			
			db.update("MMSC_WITHPOP_FILES"
						, values
						,"ROOMSEQ=? and "
						+"MSGSEQ=? and "
						+"FILENUM=?"
						, new String[]{wpfm.getROOMSEQ(),wpfm.getMSGSEQ(),wpfm.getFILENUM()});
			
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wpfm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	public static synchronized void updateFileSendStatus(WithPOPFileModel wpfm
			) throws Exception 
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("FILESENDSTATUS", wpfm.getFILESENDSTATUS());
			
			db.update("MMSC_WITHPOP_FILES"
						, values
						,"ROOMSEQ=? and "
						+"MSGSEQ=? and "
						+"FILENUM=?"
						, new String[]{wpfm.getROOMSEQ(),wpfm.getMSGSEQ(),wpfm.getFILENUM()});
			
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wpfm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Updates ISSATELLITE in the database first. The cached copy is changed only after that update
	 * returns without an exception.
	 */
	public static synchronized void updateFileStatus(WithPOPFileModel wpfm
			) throws Exception 
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("ISSATELLITE", wpfm.getISSATELLITE());
			
			db.update("MMSC_WITHPOP_FILES"
						, values
						,"ROOMSEQ=? and "
						+"MSGSEQ=? and "
						+"FILENUM=?"
						, new String[]{wpfm.getROOMSEQ(),wpfm.getMSGSEQ(),wpfm.getFILENUM()});
			
			WithPOPFileModelCache cache = WithPOPFileModelCache.getInstance();
			
			//ｷｬｯｼｭ更新もしてしまう
			WithPOPFileModel cacheModel = cache.getOneItem(wpfm.getMSGSEQ(), wpfm.getFILENUM());
			if(cacheModel!=null){
				cacheModel.setISSATELLITE(wpfm.getISSATELLITE());
			}
			
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wpfm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Unlike the ftype overload, writes all four size columns at once from the model. It is not
	 * synchronized, so it does not take the class lock that the other update methods hold.
	 */
	public static void updateFileSize(WithPOPFileModel wpfm) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("FILESIZE", wpfm.getFILESIZE());
			values.put("FILESIZETS", wpfm.getFILESIZETS());
			values.put("FILESIZETM", wpfm.getFILESIZETM());
			values.put("FILESIZETL", wpfm.getFILESIZETL());
			
			db.update("MMSC_WITHPOP_FILES"
						, values
						,"ROOMSEQ=? and "
						+"MSGSEQ=? and "
						+"FILENUM=?"
						, new String[]{wpfm.getROOMSEQ(),wpfm.getMSGSEQ(),wpfm.getFILENUM()});
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wpfm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}	
	}
	
	/**
	 * Returns every row for the room and message, in whatever order the query yields them. When
	 * nothing matches, the list is empty, never null.
	 */
	public static List<WithPOPFileModel> getModelsByKey(String roomseq,String msgseq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		WithPOPFileModel wtfm = null;
		List<WithPOPFileModel> wtfmList = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			wtfmList = new ArrayList<WithPOPFileModel>();
			
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" * ");
			query.append(" from MMSC_WITHPOP_FILES  ");
			query.append(" where MSGSEQ=?");
			query.append(" and ROOMSEQ=?");
			
			// The bind order is msgseq then roomseq, following the SQL, which is the reverse of
			// the parameter order. String.valueOf turns a null argument into the text "null", so a
			// null key matches only rows that store that text.
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq), String.valueOf(roomseq)});
			wtfm = null;
			if (c.moveToFirst()) {
				
				do{
				WithPOPFileModel wtfmin = new WithPOPFileModel();
				
				wtfmin.setFILEKIND(c.getString(c.getColumnIndex("FILEKIND")));
				wtfmin.setFILENAME(c.getString(c.getColumnIndex("FILENAME")));
				wtfmin.setFILEPATH(c.getString(c.getColumnIndex("FILEPATH")));
				wtfmin.setFILESIZE(c.getString(c.getColumnIndex("FILESIZE")));
				wtfmin.setFILESIZETS(c.getString(c.getColumnIndex("FILESIZETS")));
				wtfmin.setFILESIZETM(c.getString(c.getColumnIndex("FILESIZETM")));
				wtfmin.setFILESIZETL(c.getString(c.getColumnIndex("FILESIZETL")));
				wtfmin.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
				wtfmin.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
				wtfmin.setFILENUM(c.getString(c.getColumnIndex("FILENUM")));
				wtfmin.setFILESENDSTATUS(c.getString(c.getColumnIndex("FILESENDSTATUS")));
				wtfmin.setISSATELLITE(c.getString(c.getColumnIndex("ISSATELLITE")));
				
				wtfmList.add(wtfmin);
				// wtfm keeps the last row built, so an exception partway through the loop reports
				// the most recent complete model.
				wtfm = wtfmin;
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wtfm);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return wtfmList;
	}
	
	/**
	 * Returns null when no row matches. If several rows share the three keys, each one overwrites
	 * wpfm in the loop, so the last row the cursor returns is the one given back.
	 */
	public static synchronized WithPOPFileModel getModelByKey(String roomseq,String msgseq
			,String filenum) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		WithPOPFileModel wpfm = null;
		try {
			
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" * ");
			query.append(" from MMSC_WITHPOP_FILES  ");
			query.append(" where MSGSEQ=?");
			query.append(" and ROOMSEQ=?");
			query.append(" and FILENUM=?");
			
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq), String.valueOf(roomseq), String.valueOf(filenum)});
			wpfm = null;
			if (c.moveToFirst()) {
				
				do{
				WithPOPFileModel wtfmin = new WithPOPFileModel();
				
				// FILESENDSTATUS is copied here as well, the same as in getModelsByKey.
				wtfmin.setFILEKIND(c.getString(c.getColumnIndex("FILEKIND")));
				wtfmin.setFILENAME(c.getString(c.getColumnIndex("FILENAME")));
				wtfmin.setFILEPATH(c.getString(c.getColumnIndex("FILEPATH")));
				wtfmin.setFILESIZE(c.getString(c.getColumnIndex("FILESIZE")));
				wtfmin.setFILESIZETS(c.getString(c.getColumnIndex("FILESIZETS")));
				wtfmin.setFILESIZETM(c.getString(c.getColumnIndex("FILESIZETM")));
				wtfmin.setFILESIZETL(c.getString(c.getColumnIndex("FILESIZETL")));
				wtfmin.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
				wtfmin.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
				wtfmin.setFILENUM(c.getString(c.getColumnIndex("FILENUM")));
				wtfmin.setFILESENDSTATUS(c.getString(c.getColumnIndex("FILESENDSTATUS")));
				wtfmin.setISSATELLITE(c.getString(c.getColumnIndex("ISSATELLITE")));
				
				wpfm = wtfmin;
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wpfm);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return wpfm;
	}
	
	/**
	 * Finds the largest number of rows that any one message has, counted across all rooms. For
	 * example, message A with 3 rows and message B with 1 gives 3. fileCount stays 0 if the cursor
	 * has no first row.
	 */
	public static int getMaxFileCount() throws Exception {
		int fileCount = 0;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" max(count) as maxcount");
			query.append(" from ");
			query.append(" ( select count(*) as count ");
			query.append(" from MMSC_WITHPOP_FILES  ");
			query.append(" group by msgseq )");
			
			c = db.rawQuery(query.toString(), null);
			if(c.moveToFirst()){
				fileCount = c.getInt(c.getColumnIndex("maxcount"));
			}
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return fileCount;
	}
	

	/**
	 * Deletes from storage the file at each FILEPATH stored for the message, across all rooms. The
	 * table rows themselves are left in place. A new FileDeleteLabor is built and run once for
	 * each path.
	 */
	public static void deletePhysicalFileByMsgSeq(String msgSeq) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" FILEPATH ");
			query.append(" from MMSC_WITHPOP_FILES  ");
			query.append(" where MSGSEQ=?");
			
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgSeq)});
			if(c.moveToFirst()){
				do{
					new FileDeleteLabor().add(c.getString(c.getColumnIndex("FILEPATH"))).runDelete();
				}while(c.moveToNext());
			}
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
	}
	
	/**
	 * Same as deletePhysicalFileByMsgSeq, but limited to the rows matching msgSeq and FileNum.
	 * ROOMSEQ plays no part in the selection.
	 */
	public static void deletePhysicalFileByFileNum(String msgSeq,String FileNum) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" FILEPATH ");
			query.append(" from MMSC_WITHPOP_FILES  ");
			query.append(" where MSGSEQ=? " +
					"AND FILENUM =? ");
			
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgSeq), String.valueOf(FileNum)});
			if(c.moveToFirst()){
				do{
					new FileDeleteLabor().add(c.getString(c.getColumnIndex("FILEPATH"))).runDelete();
				}while(c.moveToNext());
			}
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
	}
	
	/**
	 * Reads the size text for the requested variant and parses it. null, "" and "0" all give 0
	 * without parsing. For example, "2048" gives 2048L. Text that is not a number makes
	 * Long.parseLong throw, and that is rethrown as WSException.
	 */
	public long getFILESIZE(WithSeaFileType wsft) throws WSException{
		String rets = "";
		long ret = 0;
		try{
			switch(wsft){
			case NORMAL:
				rets = getFILESIZE();
				break;
			case TLARGE:
				rets = getFILESIZETL();
				break;
			case TMIDDLE:
				rets = getFILESIZETM();
				break;
			case TSMALL:
				rets = getFILESIZETS();
				break;
			default:break;
			}
			if(rets!=null&&!rets.isEmpty()&&!rets.equals("0"))
			{
				ret = Long.parseLong(rets);
			}
		}catch(Exception e){
			throw new WSException(e);
		}
		return ret;
	}
	
	/**
	 * Stores size as its decimal text in the field chosen by ftype, for example 2048 as "2048".
	 * Only the in-memory model changes; updateFileSize persists it.
	 */
	public static void setFileSizeToModel(WithSeaFileType ftype,WithPOPFileModel wpfm,long size) 
			throws WSException{
		try{
			switch(ftype){
			case NORMAL:
				wpfm.setFILESIZE(""+size);
				break;
			case TLARGE:
				wpfm.setFILESIZETL(""+size);
				break;
			case TMIDDLE:
				wpfm.setFILESIZETM(""+size);
				break;
			case TSMALL:
				wpfm.setFILESIZETS(""+size);
				break;
			default:break;
			}
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	/**
	 * Supplies the data attached to each WSException thrown here. It holds only the keys, kind,
	 * name and path, not the sizes, send status or ISSATELLITE.
	 */
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ROOMSEQ", ROOMSEQ);
		hm.put("MSGSEQ", MSGSEQ);
		hm.put("FILEKIND", FILEKIND);
		hm.put("FILENAME", FILENAME);
		hm.put("FILEPATH", FILEPATH);
		hm.put("FILENUM", FILENUM);
		return hm;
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

	public String getFILENUM() {
		return FILENUM;
	}

	public void setFILENUM(String fILENUM) {
		FILENUM = fILENUM;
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

	public void setFILESIZETS(String fILESIZE) {
		FILESIZETS = fILESIZE;
	}
	
	public String getFILESIZETM() {
		return FILESIZETM;
	}

	public void setFILESIZETM(String fILESIZE) {
		FILESIZETM = fILESIZE;
	}
	
	public String getFILESIZETL() {
		return FILESIZETL;
	}

	public void setFILESIZETL(String fILESIZE) {
		FILESIZETL = fILESIZE;
	}

	public String getFILESENDSTATUS() {
		return FILESENDSTATUS;
	}

	public void setFILESENDSTATUS(String fILESENDSTATUS) {
		FILESENDSTATUS = fILESENDSTATUS;
	}

	public String getISSATELLITE() {
		return ISSATELLITE;
	}

	public void setISSATELLITE(String iSSATELLITE) {
		ISSATELLITE = iSSATELLITE;
	}
}
