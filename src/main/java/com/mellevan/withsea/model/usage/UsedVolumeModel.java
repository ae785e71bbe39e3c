/*
 * Reads and writes rows of the MMSC_SATELLITE_ALLOTMENT table, always limited to the account
 * sequence held in WSUtil status. Each static method opens its own WSDBHelperProxy and writable
 * database, runs one statement, and closes them in finally through WSModel.Close. Any failure is
 * rethrown wrapped in WSException. insertUsedVolume and delete write raw per-row usage.
 * selectUsedVolume reads it back summed per DATE value, and selectVolumeTotal sums it for the
 * whole period. Instances carry every column as a string, and getData exposes them as a map.
 */
package com.mellevan.withsea.model.usage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All fields start as empty strings, so a model built by hand reports "" rather than null until a
 * setter stores a cursor value, which may be null for a SQL NULL.
 */
public class UsedVolumeModel  implements WSExceptionData {
	private String ACCOUNTSEQ ="";
	private String SEARCHDATE ="";
	private String DATE ="";
	private String VESSELNAME ="";
	private String SATELLITEUSAGE ="";
	private String SATELLITEALLOW ="";
	private String SATELLITECOUNT ="";
	private String SATELLITEUSAGETOTAL ="";
	private String PIK ="";

	/* PIK 기준 일자별 사용량 가져오기 */
	public static List<UsedVolumeModel> selectUsedVolume(String date,String PIK) throws Exception {
		List<UsedVolumeModel> uvmList = new ArrayList<UsedVolumeModel>();
		WSDBHelperProxy 	wsdb	=	null;
		SQLiteDatabase		db		=	null;
		Cursor				c		=	null;
		StringBuffer		query	=	new StringBuffer();

		try{
			String accountSeq	=	WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			wsdb	=	new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db		=	wsdb.getWritableDatabase();

			query.append("SELECT ");
			// SATELLITEALLOW is neither grouped nor aggregated, so SQLite takes its value from one
			// row of each group.
			query.append("  SUBSTR(DATE,9,10) AS DATE,SUBSTR(DATE,1,7) AS SEARCHDATE, PIK, ACCOUNTSEQ, SUM(SATELLITEUSAGE) AS SATELLITEUSAGE, COUNT(SATELLITEUSAGE) AS SATELLITECOUNT, SATELLITEALLOW ");
			query.append(" FROM MMSC_SATELLITE_ALLOTMENT ");
			query.append(" WHERE PIK=? AND DATE LIKE ? AND ACCOUNTSEQ = ? ");
			query.append("GROUP BY DATE ");

			// String.valueOf turns a null PIK or account sequence into the text "null", so such a
			// call matches nothing instead of failing.
			String[] args = new String[]{String.valueOf(PIK), date + "%", String.valueOf(accountSeq)};
			c	=	db.rawQuery(query.toString(), args);

			if (c.moveToFirst()) {
				do {
					UsedVolumeModel usedVolumeModel	=	new UsedVolumeModel();
					usedVolumeModel.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
					usedVolumeModel.setSEARCHDATE(c.getString(c.getColumnIndex("SEARCHDATE")));
					usedVolumeModel.setDATE(c.getString(c.getColumnIndex("DATE")));
					usedVolumeModel.setPIK(c.getString(c.getColumnIndex("PIK")));
					usedVolumeModel.setSATELLITEUSAGE(c.getString(c.getColumnIndex("SATELLITEUSAGE")));
					// Unlike getColumnIndex above, this throws IllegalArgumentException if the
					// alias is absent, and that is then wrapped as WSException.
					usedVolumeModel.setSATELLITECOUNT(c.getString(c.getColumnIndexOrThrow("SATELLITECOUNT")));
					usedVolumeModel.setSATELLITEALLOW(c.getString(c.getColumnIndex("SATELLITEALLOW")));

					uvmList.add(usedVolumeModel);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return uvmList;
	}

	/* PIK 기준 총합 가져오기 */
	public static UsedVolumeModel selectVolumeTotal(String date,String PIK) throws Exception {
		WSDBHelperProxy 	wsdb	=	null;
		SQLiteDatabase		db		=	null;
		Cursor				c		=	null;
		StringBuffer		query	=	new StringBuffer();
		// The three counters are preset to "0", so a period with no rows returns zeros rather than
		// empty strings.
		UsedVolumeModel usedVolumeModel = new UsedVolumeModel();
		try{
			usedVolumeModel.setSATELLITEUSAGETOTAL("0");
			usedVolumeModel.setSATELLITECOUNT("0");
			usedVolumeModel.setSATELLITEALLOW("0");

			String accountSeq	=	WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			wsdb	=	new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db		=	wsdb.getWritableDatabase();

			query.append("SELECT ");
			query.append("SUM(SATELLITEUSAGE) AS SATELLITEUSAGETOTAL,COUNT(SATELLITEUSAGE) AS SATELLITECOUNT,SATELLITEALLOW");
			query.append(" FROM MMSC_SATELLITE_ALLOTMENT ");
			query.append(" WHERE PIK=? AND DATE LIKE ? AND ACCOUNTSEQ = ? ");
			// Grouping by ACCOUNTSEQ alone yields a single row covering every allowance value in
			// the period, so the total includes all usage. SATELLITEALLOW is taken from one of
			// those rows.
			query.append("GROUP BY ACCOUNTSEQ ");

			String[] args = new String[]{String.valueOf(PIK), date + "%", String.valueOf(accountSeq)};
			c	=	db.rawQuery(query.toString(), args);

			// The query groups on a single account, so at most one row comes back; if more did,
			// the last row's values would win.
			if (c.moveToFirst()) {
				do {
					usedVolumeModel.setSATELLITEUSAGETOTAL(c.getString(c.getColumnIndexOrThrow("SATELLITEUSAGETOTAL")));
					usedVolumeModel.setSATELLITECOUNT(c.getString(c.getColumnIndexOrThrow("SATELLITECOUNT")));
					usedVolumeModel.setSATELLITEALLOW(c.getString(c.getColumnIndexOrThrow("SATELLITEALLOW")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return usedVolumeModel;
	}

	/* 해당 월 데이터 삭제 */
	public static void delete(String PIK, String date) throws Exception {
		WSDBHelperProxy 	wsdb	=	null;
		SQLiteDatabase		db		=	null;

		try {
			wsdb	=	new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db		=	wsdb.getWritableDatabase();

			String accountSeq	=	WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			// Only the first seven characters of date are used, so a longer value deletes the
			// whole matching period. A value shorter than seven throws
			// StringIndexOutOfBoundsException, which is then wrapped.
			String month = date.substring(0,7);

			String[] marr = new String[]{accountSeq, PIK, month};
			String where = "ACCOUNTSEQ=? and PIK=? and SUBSTR(DATE,1,7)=?";
			// The deleted-row count is ignored; a month with no rows completes without error.
			db.delete("MMSC_SATELLITE_ALLOTMENT",where,marr);

		} catch (Exception e) {
			throw new WSException(e);
		}
		finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	/* 만들어진 모델 넣기 */
	public static Boolean insertUsedVolume(UsedVolumeModel usedVolumeModel) throws Exception {
		WSDBHelperProxy 	wsdb	=	null;
		SQLiteDatabase		db		=	null;
		try{
			// The stored ACCOUNTSEQ comes from status, not from the model, so a value set on the
			// model is not written.
			String accountSeq	=	WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			wsdb	=	new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db		=	wsdb.getWritableDatabase();

			ContentValues 		values 	= new ContentValues();

			values.put("ACCOUNTSEQ", accountSeq);
			values.put("DATE", usedVolumeModel.getDATE());
			values.put("SEARCHDATE", usedVolumeModel.getSEARCHDATE());
			values.put("PIK", usedVolumeModel.getPIK());
			values.put("SATELLITEUSAGE",usedVolumeModel.getSATELLITEUSAGE());
			// SATELLITECOUNT and SATELLITEUSAGETOTAL are not stored; the select methods compute
			// them when reading.
			values.put("SATELLITEALLOW",usedVolumeModel.getSATELLITEALLOW());

			// insertOrThrow raises SQLException instead of returning -1, so the method returns
			// true only after a successful insert and never returns false.
			db.insertOrThrow("MMSC_SATELLITE_ALLOTMENT",null, values);


		} catch (Exception e) {
			throw new WSException(e);
		}
		finally {
			WSModel.Close(null, db, wsdb);
		}
		return true;
	}




	@Override
	public HashMap<String,String> getData(){
		HashMap<String,String> hm	=	new HashMap<String,String>();
		hm.put("ACCOUNTSEQ", ACCOUNTSEQ);
		hm.put("VESSELNAME",VESSELNAME);
		hm.put("SATELLITEUSAGE",SATELLITEUSAGE);
		hm.put("SATELLITEALLOW",SATELLITEALLOW);
		hm.put("SATELLITECOUNT",SATELLITECOUNT);
		hm.put("SATELLITEUSAGETOTAL",SATELLITEUSAGETOTAL);
		hm.put("PIK",PIK);
		hm.put("DATE",DATE);
		hm.put("SEARCHDATE",SEARCHDATE);

		return hm;
    }

	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String accountSeq) {
		ACCOUNTSEQ = accountSeq;
	}

	public String getVESSELNAME() {
		return VESSELNAME;
	}

	public void setVESSELNAME(String vesselName) {
		VESSELNAME = vesselName;
	}

	public String getSATELLITEUSAGE() {
		return SATELLITEUSAGE;
	}

	public void setSATELLITEUSAGE(String satelliteUsage) {
		SATELLITEUSAGE = satelliteUsage;
	}

	public String getSATELLITEALLOW() {
		return SATELLITEALLOW;
	}

	public void setSATELLITEALLOW(String satelliteAllow) {
		SATELLITEALLOW = satelliteAllow;
	}

	public String getSATELLITECOUNT() {
		return SATELLITECOUNT;
	}

	public void setSATELLITECOUNT(String satelliteCount) {
		SATELLITECOUNT = satelliteCount;
	}

	public String getSATELLITEUSAGETOTAL() {
		return SATELLITEUSAGETOTAL;
	}

	public void setSATELLITEUSAGETOTAL(String satelliteUsageTotal) {
		SATELLITEUSAGETOTAL = satelliteUsageTotal;
	}

	public String getPIK() {
		return PIK;
	}

	public void setPIK(String PIK) {
		this.PIK = PIK;
	}

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String date) {
		DATE = date;
	}

	public String getSEARCHDATE() {
		return SEARCHDATE;
	}

	public void setSEARCHDATE(String SEARCHDATE) {
		this.SEARCHDATE = SEARCHDATE;
	}
}
