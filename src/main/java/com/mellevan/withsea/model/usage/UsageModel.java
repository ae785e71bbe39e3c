/*
 * Keeps one usage record per account, year and month in MMSC_USE_HISTORY. Each record holds
 * message counts and sizes by kind plus a last-reload timestamp, all as strings. inputUsage first
 * looks up the existing record through getUsageModel. It then either inserts a new row or
 * overwrites the stored one when the incoming timestamp is later, and reports the outcome with a
 * UsageServerUpdate constant. equals and hashCode use the same three key fields, so two instances
 * for the same month compare equal whatever their counts.
 */
package com.mellevan.withsea.model.usage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UsageModel implements WSExceptionData {
	private String ACCOUNTSEQ = "";
	private String YEAR = "";
	private String MONTH = "";
	private String COUNTTALK = "";
	private String COUNTPOP = "";
	private String COUNTETC = "";
	private String SIZETALK = "";
	private String SIZEPOP = "";
	private String SIZEETC = "";
	private String LASTRELOADDATE = "";

	/**
	 * Holds the two values inputUsage can return.
	 */
	public class UsageServerUpdate {
		public final static String BEFORE = "BEFORE", UPDATEDONE = "UPDATEDONE";
	}

	/**
	 * Returns null when no row matches; otherwise it fills every field by column name from the
	 * first matching row. String.valueOf turns a null argument into the text "null" for the bind.
	 */
	public static UsageModel getUsageModel(String accountSeq, String year, String month) throws Exception {
		UsageModel sm = null;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("SELECT ");
			query.append(" * ");
			query.append(" FROM MMSC_USE_HISTORY ");
			query.append(" WHERE ACCOUNTSEQ=? AND YEAR=? AND MONTH=? ");

			c = db.rawQuery(query.toString(), new String[] { String.valueOf(accountSeq), String.valueOf(year), String.valueOf(month) });

			if (c.moveToFirst()) {
				sm = new UsageModel();
				sm.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
				sm.setYEAR(c.getString(c.getColumnIndex("YEAR")));
				sm.setMONTH(c.getString(c.getColumnIndex("MONTH")));
				sm.setCOUNTTALK(c.getString(c.getColumnIndex("COUNTTALK")));
				sm.setCOUNTPOP(c.getString(c.getColumnIndex("COUNTPOP")));
				sm.setCOUNTETC(c.getString(c.getColumnIndex("COUNTETC")));
				sm.setSIZETALK(c.getString(c.getColumnIndex("SIZETALK")));
				sm.setSIZEPOP(c.getString(c.getColumnIndex("SIZEPOP")));
				sm.setSIZEETC(c.getString(c.getColumnIndex("SIZEETC")));
				sm.setLASTRELOADDATE(c.getString(c.getColumnIndex("LASTRELOADDATE")));
			}
		} catch (Exception e) {
			throw (new WSException(e)).setExceptionData(sm);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return sm;
	}

	public static String inputUsage(UsageModel sm) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		String ret = null;
		try {
			// getUsageModel uses and closes its own helper before this method opens the writable
			// one.
			UsageModel preSm = UsageModel.getUsageModel(sm.getACCOUNTSEQ(), sm.getYEAR(), sm.getMONTH());
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ACCOUNTSEQ", sm.getACCOUNTSEQ());
			values.put("YEAR", sm.getYEAR());
			values.put("MONTH", sm.getMONTH());
			values.put("COUNTTALK", sm.getCOUNTTALK());
			values.put("COUNTPOP", sm.getCOUNTPOP());
			values.put("COUNTETC", sm.getCOUNTETC());
			values.put("SIZETALK", sm.getSIZETALK());
			values.put("SIZEPOP", sm.getSIZEPOP());
			values.put("SIZEETC", sm.getSIZEETC());
			values.put("LASTRELOADDATE", sm.getLASTRELOADDATE());

			// Set before branching, so UPDATEDONE is returned for an insert, for an update with a
			// newer timestamp, and for a same-or-older timestamp that writes nothing. Only an
			// empty incoming timestamp changes the result.
			ret = UsageServerUpdate.UPDATEDONE;
			if (preSm == null) {
				db.insertOrThrow("MMSC_USE_HISTORY", null, values);
			} else {
				String preDate = preSm.getLASTRELOADDATE();
				String loadDate = sm.getLASTRELOADDATE();
				// A null incoming timestamp throws here and is rethrown as WSException.
				if (!loadDate.isEmpty()){
					// Both dates must be in the form "yyyy-MM-dd HH:mm:ss", e.g. "2020-01-02
					// 03:04:05". An empty stored date counts as older than any incoming date; a
					// malformed one makes parse throw, and the catch rethrows it as WSException.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
					Date preD = (preDate == null || preDate.isEmpty()) ? null : sdf.parse(preDate);
					Date loadD = sdf.parse(loadDate);
					// Only a strictly later timestamp wins. With the stored row at 09:00:00 and
					// the incoming one at 10:00:00 on the same day, compareTo is positive and all
					// ten values overwrite the row. An equal timestamp leaves the row unchanged.
					if (preD == null || loadD.compareTo(preD) > 0) {
						db.update("MMSC_USE_HISTORY", values, "ACCOUNTSEQ=? AND YEAR=? AND MONTH=?", new String[] { sm.getACCOUNTSEQ(), sm.getYEAR(), sm.getMONTH() });
					}
				} else {
					// An existing row is never overwritten when the incoming timestamp is empty.
					ret = UsageServerUpdate.BEFORE;
				}
			}
		} catch (Exception e) {
			throw (new WSException(e)).setExceptionData(sm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof UsageModel))
			return false;
		
		// Rejects subclasses even after instanceof passed, so equality holds only between exact
		// UsageModel instances.
		if (obj.getClass() != this.getClass())
			return false;
		
		// Throws NullPointerException if the other object's key fields are null.
		return ((UsageModel)obj).getACCOUNTSEQ().equals(this.getACCOUNTSEQ()) && ((UsageModel)obj).getYEAR().equals(this.getYEAR()) && ((UsageModel)obj).getMONTH().equals(this.getMONTH());
	}

	@Override
	public int hashCode() {
		int hash = 3;
		// Adds the hashes of the three key fields, so equal objects get equal hashes. The result
		// is 89 * 3 = 267 plus that sum, and a null field adds 0.
		hash = 89 * hash + (this.getACCOUNTSEQ() == null ? 0 : this.getACCOUNTSEQ().hashCode()) + (this.getYEAR() == null ? 0 : this.getYEAR().hashCode()) + (this.getMONTH() == null ? 0 : this.getMONTH().hashCode());
		return hash;
	}

	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ACCOUNTSEQ", ACCOUNTSEQ);
		hm.put("YEAR", YEAR);
		hm.put("MONTH", MONTH);
		hm.put("COUNTTALK", COUNTTALK);
		hm.put("COUNTPOP", COUNTPOP);
		hm.put("COUNTETC", COUNTETC);
		hm.put("SIZETALK", SIZETALK);
		hm.put("SIZEPOP", SIZEPOP);
		hm.put("SIZEETC", SIZEETC);
		hm.put("LASTRELOADDATE", LASTRELOADDATE);

		return hm;
	}

	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ) {
		ACCOUNTSEQ = aCCOUNTSEQ;
	}

	public String getYEAR() {
		return YEAR;
	}

	public void setYEAR(String yEAR) {
		YEAR = yEAR;
	}

	public String getMONTH() {
		return MONTH;
	}

	public void setMONTH(String mONTH) {
		MONTH = mONTH;
	}

	public String getCOUNTTALK() {
		return COUNTTALK;
	}

	public void setCOUNTTALK(String cOUNTTALK) {
		COUNTTALK = cOUNTTALK;
	}

	public String getCOUNTPOP() {
		return COUNTPOP;
	}

	public void setCOUNTPOP(String cOUNTPOP) {
		COUNTPOP = cOUNTPOP;
	}

	public String getCOUNTETC() {
		return COUNTETC;
	}

	public void setCOUNTETC(String cOUNTETC) {
		COUNTETC = cOUNTETC;
	}

	public String getSIZETALK() {
		return SIZETALK;
	}

	public void setSIZETALK(String sIZETALK) {
		SIZETALK = sIZETALK;
	}

	public String getSIZEPOP() {
		return SIZEPOP;
	}

	public void setSIZEPOP(String sIZEPOP) {
		SIZEPOP = sIZEPOP;
	}

	public String getSIZEETC() {
		return SIZEETC;
	}

	public void setSIZEETC(String sIZEETC) {
		SIZEETC = sIZEETC;
	}

	public String getLASTRELOADDATE() {
		return LASTRELOADDATE;
	}

	public void setLASTRELOADDATE(String lASTRELOADDATE) {
		LASTRELOADDATE = lASTRELOADDATE;
	}
}
