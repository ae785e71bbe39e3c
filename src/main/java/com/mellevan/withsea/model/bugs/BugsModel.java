/*
 * Stores and reads crash reports in the local SQLite table MMSC_BUG_REPORT. inputBug inserts a
 * report, getBugNotSend picks the oldest one whose ISSEND is 'N', updateIsSend changes that flag
 * for one SEQ, and clearBug trims the table to the 500 highest SEQ values. Each static method
 * opens its own WSDBHelperProxy and database and passes them to WSModel.Close in a finally block,
 * so no connection is shared between calls. getData hands the row's fields to WSException when a
 * read fails.
 */
package com.mellevan.withsea.model.bugs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One report row; every field is kept as a string, named exactly like its column.
 */
public class BugsModel implements WSExceptionData {

	/**
	 * Fields start empty, but setters fed from a cursor can store null when a column holds SQL
	 * NULL.
	 */
	private String SEQ= "";
	private String DEVICEID = "";
	private String ACCOUNTSEQ = "";
	private String EXCEPTIONNAME = "";
	private String STACKTRACE  = "";
	private String RDATA = "";
	private String ISSEND = "";
	private String BUGDATE = "";
	
	/**
	 * Returns only the single oldest unsent report, or null when no row has ISSEND 'N'. Oldest is
	 * decided by sorting the stored BUGDATE text, so the result follows the text order of that
	 * column.
	 */
	public static BugsModel getBugNotSend() throws Exception {
		
		List<BugsModel> list = new ArrayList<BugsModel>();
		
		WSDBHelperProxy db_helper = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		BugsModel bm = null;
		try {			

			db_helper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = db_helper.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append("SELECT ");
			query.append(" * ");
			query.append(" FROM MMSC_BUG_REPORT ");
			query.append(" WHERE ISSEND='N' ORDER BY BUGDATE ASC");
			c = db.rawQuery(query.toString(), null);
			
			// Only the first cursor row is read; any further unsent rows wait for later calls.
			if (c.moveToFirst()) {
				bm = new BugsModel();
				bm.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ") ) );
				bm.setBUGDATE(c.getString(c.getColumnIndex("BUGDATE") ) );
				bm.setDEVICEID(c.getString(c.getColumnIndex("DEVICEID") ) );
				bm.setEXCEPTIONNAME(c.getString(c.getColumnIndex("EXCEPTIONNAME") ) );
				bm.setISSEND(c.getString(c.getColumnIndex("ISSEND") ) );
				bm.setRDATA(c.getString(c.getColumnIndex("RDATA") ) );
				bm.setSEQ(c.getString(c.getColumnIndex("SEQ") ) );
				bm.setSTACKTRACE(c.getString(c.getColumnIndex("STACKTRACE") ) );
				list.add(bm);
			}
		} catch(Exception e) {
			// bm is still null if the failure came before the first row was read.
			throw new WSException(e).setExceptionData(bm);
		} finally {
			WSModel.Close(c, db, db_helper);
		}
		return bm;
	}
	
	/**
	 * SEQ is never put into the insert, so the table's own definition supplies it. A failed insert
	 * is only logged under the tag "BugsModel.inputBug" and the method returns normally, so
	 * callers cannot tell the row was not written.
	 */
	public static void inputBug(BugsModel bugsModel) throws Exception {
		 
		 
		WSDBHelperProxy db_helper = null;
		SQLiteDatabase db = null;
		ContentValues content;
		try {
			db_helper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = db_helper.getWritableDatabase();
			
			content = new ContentValues();
			content.put("DEVICEID", bugsModel.getDEVICEID());
			content.put("ACCOUNTSEQ", bugsModel.getACCOUNTSEQ());
			content.put("EXCEPTIONNAME", bugsModel.getEXCEPTIONNAME());
			content.put("STACKTRACE", bugsModel.getSTACKTRACE());
			content.put("RDATA", bugsModel.getRDATA());
			content.put("ISSEND", bugsModel.getISSEND());
			content.put("BUGDATE", bugsModel.getBUGDATE());
			
			db.insertOrThrow("MMSC_BUG_REPORT", null, content);
		
	    } catch(Exception e) {
			 Log.e("BugsModel.inputBug", e.toString());
		} finally {
			WSModel.Close(null,db,db_helper);
		}
	 }
	 
	 /**
	  * Sets ISSEND on the row with the given SEQ. A SEQ that matches no row changes nothing and
	  * raises no error, because the affected-row count from update is ignored.
	  */
	 public static void updateIsSend(String SEQ, String ISSEND) throws Exception {

		WSDBHelperProxy db_helper = null;
		SQLiteDatabase db = null;
		ContentValues content;

		try {

			db_helper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = db_helper.getWritableDatabase();

			content = new ContentValues();
			content.put("ISSEND", ISSEND);

			db.update("MMSC_BUG_REPORT", content, "SEQ=?", new String[] { SEQ }); 

		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, db_helper);
		}
	}
	 
	 /**
	  * Deletes all but the 500 rows with the highest SEQ. With SEQ 1 to 620, the subquery keeps
	  * 121 to 620 and rows 1 to 120 are removed; with 500 rows or fewer, nothing is deleted.
	  */
	 public static void clearBug() throws Exception {

		WSDBHelperProxy db_helper = null;
		SQLiteDatabase db = null;
	
		try {		
	
			SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" ,Locale.KOREA);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -7);
			fd.format( cal.getTime() );

			db_helper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = db_helper.getWritableDatabase();
			
			// keep only the newest 500 reports
			db.execSQL("DELETE FROM MMSC_BUG_REPORT WHERE SEQ NOT IN ( SELECT SEQ FROM MMSC_BUG_REPORT ORDER BY SEQ DESC LIMIT 500 )");
			
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, db_helper);
		}
	}

	 
	/**
	 * Maps each column name to the current field value, for attachment to a WSException.
	 */
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		
		hm.put("SEQ", SEQ);
		hm.put("DEVICEID", DEVICEID);
		hm.put("ACCOUNTSEQ", ACCOUNTSEQ);
		hm.put("EXCEPTIONNAME", EXCEPTIONNAME);
		hm.put("STACKTRACE", STACKTRACE);
		hm.put("RDATA", RDATA);
		hm.put("ISSEND", ISSEND);
		hm.put("BUGDATE", BUGDATE);
		return hm;
	}
	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ) {
		ACCOUNTSEQ = aCCOUNTSEQ;
	}

	public String getSEQ() {
		return SEQ;
	}

	public void setSEQ(String sEQ) {
		SEQ = sEQ;
	}

	public String getDEVICEID() {
		return DEVICEID;
	}

	public void setDEVICEID(String dEVICEID) {
		DEVICEID = dEVICEID;
	}

	public String getEXCEPTIONNAME() {
		return EXCEPTIONNAME;
	}

	public void setEXCEPTIONNAME(String eXCEPTIONNAME) {
		EXCEPTIONNAME = eXCEPTIONNAME;
	}

	public String getSTACKTRACE() {
		return STACKTRACE;
	}

	public void setSTACKTRACE(String sTACKTRACE) {
		STACKTRACE = sTACKTRACE;
	}

	public String getRDATA() {
		return RDATA;
	}

	public void setRDATA(String rDATA) {
		RDATA = rDATA;
	}

	public String getISSEND() {
		return ISSEND;
	}

	public void setISSEND(String iSSEND) {
		ISSEND = iSSEND;
	}

	public String getBUGDATE() {
		return BUGDATE;
	}

	public void setBUGDATE(String bUGDATE) {
		BUGDATE = bUGDATE;
	}
	

}
