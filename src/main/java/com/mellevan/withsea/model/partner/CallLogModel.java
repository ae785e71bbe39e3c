/*
 * Stores call records in the local SQLite table MMSC_CALL_LOG, one row per call, and wraps each
 * query and update on that table in a static method. Each instance keeps its values in a string
 * map keyed by bare column name. The constructor, CreateLog and getModelByCursor find the columns
 * by reflecting over the public COL_ fields of Column, so a new COL_ constant is picked up by
 * inserts and reads without further code. Each static method that touches the database opens it
 * through a new WSDBHelperProxy, runs its statements and closes the cursor, database and proxy in
 * finally through WSModel.Close. Failures are rethrown as WSException, often with the inputs or
 * the model attached as exception data.
 */
package com.mellevan.withsea.model.partner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class CallLogModel implements WSExceptionData {
	/**
	 * Table name used by every query, insert, update and delete in this class.
	 */
	public static final String table = "MMSC_CALL_LOG";
	/**
	 * Reflection strips "COL_" from each field name and uses the rest as the column key, while
	 * updateStatus and the queries use the constant values, so each field name after COL_ must
	 * equal its value.
	 */
	public final class Column{
    	public static final String COL_QUESTIONSEQ = "QUESTIONSEQ";
    	public static final String COL_STARTDATE = "STARTDATE";
    	public static final String COL_STATUS = "STATUS";
    	public static final String COL_PERSONALSEQ = "PERSONALSEQ";
    	public static final String COL_SENDERNAME = "SENDERNAME";
    	public static final String COL_SENDERID = "SENDERID";
    	public static final String COL_CONTENT = "CONTENT";
    	public static final String COL_ROOMSEQ = "ROOMSEQ";
    	public static final String COL_FILEKIND = "FILEKIND";
	}
	/**
	 * Status codes are stored as single-character strings in STATUS and compared as strings in
	 * SQL.
	 */
	public final class CallStatus{
		public static final String ING = "1"; //지속통화 중.
    	public static final String COMPLETEING = "2"; //지속통화 종료 중.
    	
    	public static final String COMPLETE = "3";	// 상담 완료
    	
    	public static final String DELAY = "4"; // 지속통화 지연
    	
    	public static final String WAIT = "5"; // 현재통화 중이라 호실패되었음.
    	
    	public static final String MIGRATION = "6"; // 비대면 상담 지속 요청 중.
    	public static final String MIGRATIONRCV = "7"; // 비대면 상담 지속 요청 받음.
    	
    	public static final String MIGRATIONCANCEL = "8"; // 비대면 상담 지속 취소.
	}
	
	/**
	 * Keys are the bare column names. A new instance maps every column to "", so its getters
	 * return "" rather than null. A model read from a cursor holds whatever the row contains.
	 */
	public HashMap<String, String> ModelData;
	
	/**
	 * Any failure of the map put, such as a null ModelData, is rethrown as WSException, which
	 * getModelByCursor relies on to attach the half-filled item.
	 */
	private void setFieldValue(String key, String value) throws WSException{
        try{
        	ModelData.put(key, value);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
	
    private String getFieldValue(String key) throws WSException{
        try{
        	return ModelData.get(key);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    
    public CallLogModel() throws WSException{
    	try{
    		ModelData = new HashMap<String, String>();
        	// getFields returns the public fields, and their order does not matter because each
        	// one only adds a map key.
        	Field[] fields=CallLogModel.Column.class.getFields();
        	for (Field field : fields) {
        		if(field.getName().startsWith("COL_"))
        			this.ModelData.put(field.getName().replaceFirst("COL_", ""), "");
   		 	}
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    
    /**
     * The inserted row gets one value for every COL_ column, taken from the item's map, so unset
     * columns are written as "" rather than left NULL.
     */
    public static void CreateLog(CallLogModel item) throws Exception{
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	try{
    		dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
    		db = dbProxy.getWritableDatabase();
    		ContentValues values = new ContentValues();
        	Field[] fields=CallLogModel.Column.class.getFields();
        	for (Field field : fields) {
        		if(field.getName().startsWith("COL_"))
        			values.put(field.getName().replaceFirst("COL_", ""), item.getFieldValue(field.getName().replaceFirst("COL_", "")));
   		 	}
            // insertOrThrow raises on a failed insert instead of returning -1, so the failure
            // reaches the catch and is rethrown with the item attached.
            db.insertOrThrow(table, null, values);
    	}catch (Exception e){
    		throw new WSException(e).setExceptionData(item);
    	}finally{
            WSModel.Close(null, db, dbProxy);
        }
    }
    
    /**
     * The three sequence values together select the rows. If none match, nothing changes and no
     * error is raised.
     */
    public static void updateStatus(String PERSONALSEQ, String QUESTIONSEQ, String ROOMSEQ, String STATUS) throws Exception{
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	try{
    		dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
    		db = dbProxy.getWritableDatabase();
    		ContentValues values = new ContentValues();
        	values.put(Column.COL_STATUS, STATUS);
            
            db.update(table, values, Column.COL_PERSONALSEQ+"=? AND "+Column.COL_QUESTIONSEQ+"=? AND "+Column.COL_ROOMSEQ+"=?",
                  new String[]{PERSONALSEQ,QUESTIONSEQ, ROOMSEQ});
            
    	}catch (Exception e){
    		WSExceptionDefaultData errorItem = new WSExceptionDefaultData();
    		errorItem.inputData("personalSeq", PERSONALSEQ);
	   		errorItem.inputData("questionSeq", QUESTIONSEQ);
	   		errorItem.inputData("roomSeq", ROOMSEQ);
	   		errorItem.inputData("status", STATUS);
            throw new WSException(e).setExceptionData(errorItem);
        }finally{
        	WSModel.Close(null, db, dbProxy);
        }
    }
    
    /**
     * Returns null when no row matches the three keys. If several match, only the first row of the
     * unordered result is used.
     */
    public static CallLogModel getModelByKey(String PERSONALSEQ, String QUESTIONSEQ, String ROOMSEQ) throws Exception{
    	CallLogModel item = null;
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
    		dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
    		db = dbProxy.getReadableDatabase();
    		cursor = db.query(table, null,
    				Column.COL_PERSONALSEQ + "=? and " + Column.COL_QUESTIONSEQ + "=? and " + Column.COL_ROOMSEQ + "=?", new String[] { PERSONALSEQ,QUESTIONSEQ,ROOMSEQ }, null, null, null);
    		if (cursor.moveToFirst()) {
    			item = getModelByCursor(cursor);
    		}
    	} catch (Exception e) {
    		throw new WSException(e).setExceptionData(item);
    	} finally {
    		WSModel.Close(cursor, db, dbProxy);
    	}
    	return item;
    }
    
    /**
     * Fills a fresh model from the cursor's current row. The caller must have positioned the
     * cursor. If a COL_ column is missing from the table, getColumnIndex gives -1, getString then
     * throws, and the failure is rethrown as WSException.
     */
    private static CallLogModel getModelByCursor(Cursor cursor) throws WSException {
		CallLogModel item = new CallLogModel();
		try {
			Field[] fields=CallLogModel.Column.class.getFields();
        	for (Field field : fields) {
        		if(field.getName().startsWith("COL_"))
        			item.setFieldValue(field.getName().replaceFirst("COL_", ""), cursor.getString(cursor.getColumnIndex(field.getName().replaceFirst("COL_", ""))));
   		 	}
			return item;
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(item);
		}
	}
    
    /**
     * Counts rows whose status is ING or MIGRATION. For example, rows with statuses "1", "6" and
     * "2" give 2.
     */
    public static int getIngCallCount() throws Exception{
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try{
	    	dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbProxy.getReadableDatabase();
			cursor = db.query(table, null, Column.COL_STATUS + "=? or "+ Column.COL_STATUS + "=?", new String[] {CallStatus.ING, CallStatus.MIGRATION}, null, null, null);
			// The count is taken before finally runs, so closing the cursor afterwards does not
			// affect the returned value.
			return cursor.getCount();
    	}catch(Exception e){
    		throw new WSException(e);
    	}finally {
    		WSModel.Close(cursor, db, dbProxy);
    	}
    }

    /**
     * Same count as getIngCallCount, but only ING rows. In the example above, the "6" row is no
     * longer counted, giving 1.
     */
    public static int getIngCallCountWithoutMigration() throws Exception{
		WSDBHelperProxy dbProxy = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbProxy.getReadableDatabase();
			cursor = db.query(table, null, Column.COL_STATUS + "=?", new String[] {CallStatus.ING}, null, null, null);
			return cursor.getCount();
		}catch(Exception e){
			throw new WSException(e);
		}finally {
			WSModel.Close(cursor, db, dbProxy);
		}
    }

    /**
     * Counts the same three statuses that getCallList returns and that vesselProc and
     * cSServiceTerminateProc delete, so this count equals the size of getCallList.
     */
    public static int getNewCallCount() throws Exception{
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try{
	    	dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbProxy.getReadableDatabase();
			cursor = db.query(table, null, Column.COL_STATUS + "=? or "+ Column.COL_STATUS + "=? or "+ Column.COL_STATUS + "=?", new String[] {CallStatus.WAIT, CallStatus.MIGRATIONRCV, CallStatus.DELAY}, null, null, null);
			return cursor.getCount();
    	}catch(Exception e){
    		throw new WSException(e);
    	}finally {
    		WSModel.Close(cursor, db, dbProxy);
    	}
    }
    
	/**
	 * Returns the first ING row for the room, or null if there is none. A row in any other status
	 * for the same room is ignored.
	 */
	public static CallLogModel getIngModelByRoomSeq(String roomSeq) throws Exception {
		CallLogModel item = null;
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
    		dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
    		db = dbProxy.getReadableDatabase();
    		cursor = db.query(table, null,
    				Column.COL_ROOMSEQ + "=? and " + Column.COL_STATUS + "=?", new String[] { roomSeq, CallStatus.ING}, null, null, null);
    		if (cursor.moveToFirst()) {
    			item = getModelByCursor(cursor);
    		}
    	} catch (Exception e) {
    		throw new WSException(e).setExceptionData(item);
    	} finally {
    		WSModel.Close(cursor, db, dbProxy);
    	}
    	return item;
	}
	
	/**
	 * Returns the first row for the room in any status, or null. The query has no ordering, so
	 * which row comes first is not fixed when a room has several.
	 */
	public static CallLogModel getModelByRoomSeq(String roomSeq) throws Exception {
		CallLogModel item = null;
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
    		dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
    		db = dbProxy.getReadableDatabase();
    		cursor = db.query(table, null,
    				Column.COL_ROOMSEQ + "=?", new String[] { roomSeq }, null, null, null);
    		if (cursor.moveToFirst()) {
    			item = getModelByCursor(cursor);
    		}
    	} catch (Exception e) {
    		throw new WSException(e).setExceptionData(item);
    	} finally {
    		WSModel.Close(cursor, db, dbProxy);
    	}
    	return item;
	}
	
	/**
	 * Lists waiting-type calls (DELAY, WAIT, MIGRATIONRCV). The list is empty, not null, when
	 * there are none.
	 */
	public static ArrayList<CallLogModel> getCallList() throws Exception{
		ArrayList<CallLogModel> list = new ArrayList<CallLogModel>();
		WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try{
	    	dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbProxy.getReadableDatabase();
			// STATUS is sorted as text, which works as numeric order only because the codes are
			// one digit: MIGRATIONRCV "7" first, then WAIT "5", then DELAY "4". Within each
			// status, the larger STARTDATE string comes first.
			cursor = db.query(table, null, Column.COL_STATUS + "=? or "+ Column.COL_STATUS + "=? or "+ Column.COL_STATUS + "=?", 
					new String[] {CallStatus.DELAY, CallStatus.WAIT, CallStatus.MIGRATIONRCV}, null, null, "STATUS desc,STARTDATE desc");
			// moveToFirst is false on an empty result, which skips the loop and returns the empty
			// list.
			if (cursor.moveToFirst()) {
				do{
					CallLogModel item = getModelByCursor(cursor);
					list.add(item);
	    		} while(cursor.moveToNext());
			}
			
			return list;
    	}catch(Exception e){
    		throw new WSException(e);
    	}finally {
    		WSModel.Close(cursor, db, dbProxy);
    	}
	}
    
    /**
     * Removes every row matching all three sequence values. No match is not an error.
     */
    public static void delete(String PERSONALSEQ, String QUESTIONSEQ, String ROOMSEQ) throws Exception{
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	try{
    		dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
    		db = dbProxy.getWritableDatabase();
            db.delete(table, Column.COL_PERSONALSEQ+"=? AND "+Column.COL_QUESTIONSEQ+"=? AND "+Column.COL_ROOMSEQ+"=?",
                  new String[]{PERSONALSEQ,QUESTIONSEQ, ROOMSEQ});
            
    	}catch (Exception e){
    		WSExceptionDefaultData errorItem = new WSExceptionDefaultData();
    		errorItem.inputData("personalSeq", PERSONALSEQ);
	   		errorItem.inputData("questionSeq", QUESTIONSEQ);
	   		errorItem.inputData("roomSeq", ROOMSEQ);
            throw new WSException(e).setExceptionData(errorItem);
        }finally{
        	WSModel.Close(null, db, dbProxy);
        }
    }
    
	public static void deleteAll() throws Exception {
		WSDBHelperProxy dbProxy = null;
		SQLiteDatabase db = null;
		try {
			dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbProxy.getWritableDatabase();
			// The where clause "1" is true for every row, so the whole table is emptied.
			db.delete(table, "1", null);
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, dbProxy);
		}
	}
	
	/**
	 * Deletes all waiting-type calls and then marks every remaining call COMPLETE.
	 */
	public static void vesselProc() throws Exception{
		WSDBHelperProxy dbProxy = null;
		SQLiteDatabase db = null;
		try {
			dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbProxy.getWritableDatabase();
			// The delete must come before the update. Otherwise the update would set these rows to
			// COMPLETE, and they would then no longer match this delete and would survive.
			db.delete(table, Column.COL_STATUS + " in (?,?,?)", new String[] { CallStatus.WAIT, CallStatus.MIGRATIONRCV, CallStatus.DELAY});
			ContentValues values = new ContentValues();
			values.put(Column.COL_STATUS, CallStatus.COMPLETE);
			// A null where clause applies the update to every row left in the table.
			db.update(table, values, null, null);
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, dbProxy);
		}
	}
	
	/**
	 * Moves one call to a new room. Rows are matched on PREVROOMSEQ, so the caller must pass the
	 * room the row currently holds.
	 */
	public static void updateRoomSeq(String PERSONALSEQ, String QUESTIONSEQ, String PREVROOMSEQ, String ROOMSEQ) throws Exception{
		WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	try{
    		dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
    		db = dbProxy.getWritableDatabase();
    		ContentValues values = new ContentValues();
    		values.put(Column.COL_ROOMSEQ, ROOMSEQ);
            
            db.update(table, values, Column.COL_PERSONALSEQ+"=? AND "+Column.COL_QUESTIONSEQ+"=? AND "+Column.COL_ROOMSEQ+"=?",
                  new String[]{PERSONALSEQ,QUESTIONSEQ, PREVROOMSEQ});
            
    	}catch (Exception e){
    		WSExceptionDefaultData errorItem = new WSExceptionDefaultData();
    		errorItem.inputData("personalSeq", PERSONALSEQ);
	   		errorItem.inputData("questionSeq", QUESTIONSEQ);
	   		errorItem.inputData("prevRoomSeq", PREVROOMSEQ);
	   		errorItem.inputData("roomSeq", ROOMSEQ);
            throw new WSException(e).setExceptionData(errorItem);
        }finally{
        	WSModel.Close(null, db, dbProxy);
        }
	}
	
	/**
	 * Finds the call of this personal and question pair that is in MIGRATION status, in any room.
	 * Returns null if there is none, or the first match if there are several.
	 */
	public static CallLogModel getModelOnTransfer(String PERSONALSEQ, String QUESTIONSEQ) throws Exception {
		CallLogModel item = null;
    	WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
    		dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
    		db = dbProxy.getReadableDatabase();
    		cursor = db.query(table, null,
    				Column.COL_PERSONALSEQ + "=? and " + Column.COL_QUESTIONSEQ + "=? and " + Column.COL_STATUS + "=?", new String[] { PERSONALSEQ,QUESTIONSEQ,CallStatus.MIGRATION }, null, null, null);
    		if (cursor.moveToFirst()) {
    			item = getModelByCursor(cursor);
    		}
    	} catch (Exception e) {
    		throw new WSException(e).setExceptionData(item);
    	} finally {
    		WSModel.Close(cursor, db, dbProxy);
    	}
    	return item;
	}
	
	/**
	 * Same two steps as vesselProc, in the same order for the same reason.
	 */
	public static void cSServiceTerminateProc(String PERSONALSEQ) throws Exception{
		WSDBHelperProxy dbProxy = null;
		SQLiteDatabase db = null;
		try {
			dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbProxy.getWritableDatabase();
			// This delete is not limited by PERSONALSEQ, so it removes WAIT, MIGRATIONRCV and
			// DELAY rows for every PERSONALSEQ. Only the update below is restricted to the given
			// one.
			db.delete(table, Column.COL_STATUS + " in (?,?,?)", new String[] { CallStatus.WAIT, CallStatus.MIGRATIONRCV, CallStatus.DELAY});
			ContentValues values = new ContentValues();
			values.put(Column.COL_STATUS, CallStatus.COMPLETE);
			db.update(table, values, Column.COL_PERSONALSEQ+"=?", new String[]{PERSONALSEQ});
		} catch (Exception e) {
    		WSExceptionDefaultData errorItem = new WSExceptionDefaultData();
    		errorItem.inputData("personalSeq", PERSONALSEQ);
            throw new WSException(e).setExceptionData(errorItem);
		} finally {
			WSModel.Close(null, db, dbProxy);
		}
	}
	
	/**
	 * Returns every row of this PERSONALSEQ whose status is not COMPLETE. In SQL, a NULL STATUS
	 * makes "!=" yield NULL, so such rows are not returned.
	 */
	public static ArrayList<CallLogModel> getNotCompleteCallsByPersonal(String PERSONALSEQ) throws Exception{
		ArrayList<CallLogModel> list = new ArrayList<CallLogModel>();
		WSDBHelperProxy dbProxy = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try{
	    	dbProxy = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbProxy.getReadableDatabase();
			cursor = db.query(table, null, Column.COL_STATUS + "!=? and " + Column.COL_PERSONALSEQ + "=?", 
					new String[] { CallStatus.COMPLETE, PERSONALSEQ }, null, null, null);
			if (cursor.moveToFirst()) {
				do{
					CallLogModel item = getModelByCursor(cursor);
					list.add(item);
	    		} while(cursor.moveToNext());
			}
			
			return list;
    	}catch(Exception e){
    		throw new WSException(e);
    	}finally {
    		WSModel.Close(cursor, db, dbProxy);
    	}
	}
    
    /**
     * Returns the live map, not a copy, so changes made by the caller show up in this model's
     * getters and in a later CreateLog.
     */
    @Override
    public HashMap<String, String> getData(){
    	return this.ModelData;
    }
    
    /**
     * Two models are equal when QUESTIONSEQ, PERSONALSEQ and ROOMSEQ match. Every other column is
     * ignored. The other model's three key values must be non-null, because .equals is called on
     * them.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CallLogModel)) {
            return false;
        }
        // The exact class must match, so an instance of a subclass is never equal to a plain
        // CallLogModel even though the instanceof check passed.
        if (obj.getClass()==this.getClass()) {
        	if(((CallLogModel) obj).getQUESTIONSEQ().equals(this.getQUESTIONSEQ())
        			&& ((CallLogModel) obj).getPERSONALSEQ().equals(this.getPERSONALSEQ())
        			&& ((CallLogModel) obj).getROOMSEQ().equals(this.getROOMSEQ()))
        		return true;
        	else
        		return false;
        } else {
            return false;
        }
    }
    
    /**
     * The hash uses only QUESTIONSEQ and PERSONALSEQ. Equal models always agree on both, so they
     * always get the same hash, while models that differ only in ROOMSEQ collide.
     */
    @Override
    public int hashCode() {
        int hash = 13;
        // Nulls count as 0, and the two hashes are added, so swapping the values between the
        // fields gives the same hash. With both null, the result is 13 * 92 = 1196.
        hash = (hash * 92) + (((this.getQUESTIONSEQ() == null) ? 0 : this.getQUESTIONSEQ().hashCode()) + ((this.getPERSONALSEQ() !=null) ? this.getPERSONALSEQ().hashCode():0));
        return hash;
    }
    

    /**
     * Each getter and setter uses the bare column name as its map key, which must match the Column
     * constant for CreateLog and getModelByCursor to see the value.
     */
    public String getQUESTIONSEQ() {
        return this.ModelData.get("QUESTIONSEQ");
    }
    public void setQUESTIONSEQ(String QUESTIONSEQ) {
        this.ModelData.put("QUESTIONSEQ", QUESTIONSEQ);
    }
    
    public String getSTARTDATE() {
    	return this.ModelData.get("STARTDATE");
    }
    public void setSTARTDATE(String STARTDATE) {
    	this.ModelData.put("STARTDATE", STARTDATE);
    }
    
    public String getSTATUS() {
    	return this.ModelData.get("STATUS");
    }
    public void setSTATUS(String STATUS) {
    	this.ModelData.put("STATUS", STATUS);
    }
    
    public String getPERSONALSEQ() {
    	return this.ModelData.get("PERSONALSEQ");
    }
    public void setPERSONALSEQ(String PERSONALSEQ) {
    	this.ModelData.put("PERSONALSEQ", PERSONALSEQ);
    }
    
    public String getSENDERNAME() {
    	return this.ModelData.get("SENDERNAME");
    }
    public void setSENDERNAME(String SENDERNAME) {
    	this.ModelData.put("SENDERNAME", SENDERNAME);
    }
    
    public String getSENDERID() {
    	return this.ModelData.get("SENDERID");
    }
    public void setSENDERID(String SENDERID) {
    	this.ModelData.put("SENDERID", SENDERID);
    }
    
    public String getCONTENT() {
    	return this.ModelData.get("CONTENT");
    }
    public void setCONTENT(String CONTENT) {
    	this.ModelData.put("CONTENT", CONTENT);
    }
    
    public String getROOMSEQ() {
    	return this.ModelData.get("ROOMSEQ");
    }
    public void setROOMSEQ(String ROOMSEQ) {
    	this.ModelData.put("ROOMSEQ", ROOMSEQ);
    }
    
    public String getFILEKIND() {
    	return this.ModelData.get("FILEKIND");
    }
    public void setFILEKIND(String FILEKIND) {
    	this.ModelData.put("FILEKIND", FILEKIND);
    }
}
