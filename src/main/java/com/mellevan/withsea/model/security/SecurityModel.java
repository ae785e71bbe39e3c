/*
 * Stores, reads and removes the per-account entry in the MMSC_SECURITY table. insertSecurity
 * writes ACCOUNTSEQ and PASSWORD, and getSecurity reads them back together with an ON/OFF flag
 * computed in the query. Each call opens its own database through WSDBHelperProxy, passes it to
 * WSModel.Close in a finally block, and rethrows failures as WSException.
 */
package com.mellevan.withsea.model.security;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;

import java.util.HashMap;

/**
 * 보안 설정 모델
 * 
 */
public class SecurityModel implements WSExceptionData {
	public static final String ON = "ON";
	public static final String OFF = "OFF";
	private String ACCOUNTSEQ = "";
	private String PASSWORD = "";
	
	/**
	 * Not a table column. Only getSecurity fills it, from the computed ISSECURITY result, and
	 * insertSecurity and getData leave it out.
	 */
	private String ISSECURITY = "";

	public static void insertSecurity(SecurityModel sm) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;

		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("ACCOUNTSEQ", sm.getACCOUNTSEQ());
			values.put("PASSWORD", sm.getPASSWORD());

			db.insertOrThrow("MMSC_SECURITY", null, values);
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(sm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	public static SecurityModel getSecurity(String accountSeq) throws Exception {
		SecurityModel sm = new SecurityModel();

		Cursor c = null;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;

		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			StringBuffer query = new StringBuffer();
			query.append(" SELECT ");
			query.append(" *, ");
			// COUNT(*) without GROUP BY makes this an aggregate query, so SQLite always returns
			// exactly one row. With no match, ISSECURITY is OFF and ACCOUNTSEQ and PASSWORD are
			// null. With a match, it is ON and the bare columns come from a matching row, from one
			// of them if several match.
			query.append(" CASE WHEN COUNT(*) > 0 THEN '"+ SecurityModel.ON +"' ELSE '"+SecurityModel.OFF+"' END AS ISSECURITY ");
			query.append(" FROM MMSC_SECURITY  ");
			query.append(" WHERE ACCOUNTSEQ=?");

			
			// String.valueOf turns a null accountSeq into the text "null", which is then compared
			// as an ordinary value.
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(accountSeq)});
			
			// Because the aggregate always yields one row, this branch is always taken. With no
			// match, the returned model therefore holds null ACCOUNTSEQ and PASSWORD instead of
			// the empty-string defaults.
			if (c.moveToFirst()) {
				
				sm.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
				sm.setPASSWORD(c.getString(c.getColumnIndex("PASSWORD")));
				
				sm.setISSECURITY(c.getString(c.getColumnIndex("ISSECURITY")));
			}
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(sm);
		} finally {
			WSModel.Close(c, db, wsdb);
		}

		return sm;
	}

	public static void deleteSecurity(String accountSeq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;

		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			String[] marr = {
					accountSeq
			};
			
			// Removes every row for this ACCOUNTSEQ. If there are none, nothing happens and no
			// error is raised.
			db.delete("MMSC_SECURITY", "ACCOUNTSEQ=?", marr);
			
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("ACCOUNTSEQ", accountSeq);
			
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	@Override
	public HashMap<String, String> getData() {
		// Builds a new map of the two stored fields on each call, so changes to it do not reach
		// the model.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ACCOUNTSEQ", ACCOUNTSEQ);
		hm.put("PASSWORD", PASSWORD);

		return hm;
	}

	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ) {
		ACCOUNTSEQ = aCCOUNTSEQ;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	public String getISSECURITY() {
		return ISSECURITY;
	}

	public void setISSECURITY(String iSSECURITY) {
		ISSECURITY = iSSECURITY;
	}
}
