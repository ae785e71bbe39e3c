/*
 * Keeps one display status per received SOS, keyed by SOSSEQ and SENDERSEQ, in table
 * MMSC_SOS_RECEIVE_STATUS. Like the receive model, each static method opens its own database, runs
 * one statement, wraps failures in WSException and closes everything in finally. The status is
 * stored as the name of a SOSRcvStatus constant. setSTATUS and updateSosStatus write that name,
 * and getSTATUS turns it back into the enum.
 */
package com.mellevan.withsea.model.sos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.util.HashMap;

public class SOSRcvStatusModel implements WSExceptionData{

	public static final String table = "MMSC_SOS_RECEIVE_STATUS";
	
	public final class Column {		
		public static final String COL_SENDERSEQ	= "SENDERSEQ";
		public static final String COL_SOSSEQ		= "SOSSEQ";
		public static final String COL_STATUS 		= "STATUS";
			
	}
	
	/**
	 * Constants are stored by name, so renaming one strands rows that hold the old text: getSTATUS
	 * throws on them and isAnyShowAlarm no longer matches them.
	 */
	public enum SOSRcvStatus{
		/**
		 * 최초 수신되었을때 알람을 보여주는 설정.
		 */
		SHOWALARM,
		/**
		 * 알람을 없애고 지도에만 표시
		 */
		HIDE,
		FINISH
	}
	
	private String SENDERSEQ;
    	
    private String SOSSEQ;
    
    /**
     * Holds the constant's name as text rather than the enum, matching how the column stores it;
     * it stays null until set or loaded.
     */
    private String STATUS;
    
	/**
	 * Adds the status row. insertOrThrow reports failures such as a constraint violation, which
	 * leave as WSException, so isExist can be checked first to choose between insert and
	 * updateSosStatus.
	 */
	public static void insert(SOSRcvStatusModel item) throws Exception{
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Column.COL_SENDERSEQ, item.SENDERSEQ);
            values.put(Column.COL_SOSSEQ, item.SOSSEQ);
            values.put(Column.COL_STATUS, item.STATUS);
            
            db.insertOrThrow(table, null, values);
		
		} catch (Exception e) {
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * True when any status row exists for the item's SOSSEQ and SENDERSEQ. A null field is bound
	 * as the text "null" by String.valueOf and so matches no NULL column.
	 */
	public static boolean isExist(SOSRcvStatusModel item) throws Exception{
    	boolean result = false;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer sql = new StringBuffer();
            sql.append(" select ");
            sql.append( Column.COL_SOSSEQ);
            sql.append(" from ");
            sql.append(table);
            sql.append(" where ");
            sql.append(String.format("%s=?", Column.COL_SOSSEQ));
            sql.append(String.format(" AND %s=?", Column.COL_SENDERSEQ));

            c = db.rawQuery(sql.toString(), new String[] { String.valueOf(item.SOSSEQ), String.valueOf(item.SENDERSEQ) });

            if (c.moveToFirst()) {

                result = true;
            }else{
            	result = false;
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(c, db, wsdb);
        }
		
		return result;
    }
	
	/**
	 * Returns the first matching status row, or null when the pair has none; STATUS is copied as
	 * raw text without checking it against the enum.
	 */
	public static SOSRcvStatusModel getSosRcvStatusModel(String SosSeq, String SenderSeq) throws Exception{
		SOSRcvStatusModel item = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer sql = new StringBuffer();
            sql.append(" select * ");
            sql.append(" from ");
            sql.append(table);
            sql.append(" where ");
            sql.append(String.format("%s=?", Column.COL_SOSSEQ));
            sql.append(String.format(" AND %s=?", Column.COL_SENDERSEQ));
            
            c = db.rawQuery(sql.toString(), new String[] { String.valueOf(SosSeq), String.valueOf(SenderSeq) });

            if (c.moveToFirst()) {
            	item = new SOSRcvStatusModel();               
                
                item.SENDERSEQ = c.getString(c.getColumnIndex(Column.COL_SENDERSEQ));
    			item.SOSSEQ = c.getString(c.getColumnIndex(Column.COL_SOSSEQ));
    			item.STATUS = c.getString(c.getColumnIndex(Column.COL_STATUS));
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(c, db, wsdb);
        }
		return item;
	}
	
	/**
	 * True when at least one SOS anywhere in the table is in SHOWALARM; an empty table gives
	 * false.
	 */
	public static boolean isAnyShowAlarm() throws Exception{
		boolean result = false;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer sql = new StringBuffer();
            sql.append(" select * ");
            sql.append(" from ");
            sql.append(table);
            sql.append(" where ");
            // The constant's name goes into the SQL as the quoted literal 'SHOWALARM' rather than
            // a bound value. The quotes are needed because the column holds text.
            sql.append(String.format("%s='%s'", Column.COL_STATUS, SOSRcvStatus.SHOWALARM));
            
            c = db.rawQuery(sql.toString(), null);

            if (c.moveToFirst()) {

                result = true;
            }else{
            	result = false;
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(c, db, wsdb);
        }
		
		return result;
	}

	/**
	 * Changes the status of the pair's rows. If no row exists nothing is written and no error is
	 * raised, so the row must be inserted first. A null status fails at toString and surfaces as
	 * WSException.
	 */
	public static void updateSosStatus(String sosSeq, String senderSeq, SOSRcvStatus status) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Column.COL_STATUS, status.toString());

            String whereCause = Column.COL_SOSSEQ + "=? AND " + Column.COL_SENDERSEQ + "=?";
            db.update(table, values, whereCause, new String[] { sosSeq, senderSeq });

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(null, db, wsdb);
        }
	}
	
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		
		hm.put(Column.COL_SENDERSEQ, SENDERSEQ);
		hm.put(Column.COL_SOSSEQ, SOSSEQ);
		hm.put(Column.COL_STATUS, STATUS);
		
		return hm;
	}

	public String getSENDERSEQ() {
		return SENDERSEQ;
	}

	public void setSENDERSEQ(String sENDERSEQ) {
		SENDERSEQ = sENDERSEQ;
	}

	public String getSOSSEQ() {
		return SOSSEQ;
	}

	public void setSOSSEQ(String sOSSEQ) {
		SOSSEQ = sOSSEQ;
	}

	/**
	 * valueOf needs the exact constant name: a null STATUS throws NullPointerException and unknown
	 * text throws IllegalArgumentException, and neither is wrapped.
	 */
	public SOSRcvStatus getSTATUS() {
		return SOSRcvStatus.valueOf(this.STATUS);
	}

	/**
	 * toString gives the constant's name here, since the enum does not override it, so getSTATUS
	 * reads back the same value; a null argument throws NullPointerException.
	 */
	public void setSTATUS(SOSRcvStatus sTATUS) {
		STATUS = sTATUS.toString();
	}
	
}
