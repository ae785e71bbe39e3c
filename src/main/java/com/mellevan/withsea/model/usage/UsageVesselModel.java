/*
 * Stores vessel name and PIK pairs in MMSC_VESSEL_INFO and lists them for the current user.
 * inputVessel adds one row and deleteVessel clears the table. getVesselDataList reads the rows,
 * filtering by the user's PIK status unless the place status is SHORE. Each method opens and
 * closes its own WSDBHelperProxy and rethrows failures as WSException.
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

public class UsageVesselModel implements WSExceptionData{
	private String VESSELNAME = "";
	private String PIK = "";
	
	/**
	 * A plain insert with no duplicate check. On failure, the model is attached as exception data.
	 */
	public static void inputVessel(UsageVesselModel uvm) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("VESSELNAME", uvm.getVESSELNAME());
			values.put("PIK", uvm.getPIK());
			
			db.insertOrThrow("MMSC_VESSEL_INFO", null, values);
			
		} catch (Exception e) {
			throw (new WSException(e)).setExceptionData(uvm);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	public static void deleteVessel() throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			// A null where clause removes every row.
			db.delete("MMSC_VESSEL_INFO", null, null);
		} catch (Exception e) {
			throw (new WSException(e));
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	/*
	 * 호출하는 사람의 stauts의 Place PIK를 참조함
	 */
	public static List<UsageVesselModel> getVesselDataList() throws Exception {
		List<UsageVesselModel> uvmList = new ArrayList<UsageVesselModel>();
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			
			query.append(" SELECT ");
			query.append(" * ");
			query.append(" FROM MMSC_VESSEL_INFO  ");
			String[] selectionArgs = null;
			// Comparing against the literal first keeps a null place status from throwing; a null
			// place takes the filtered branch. If the PIK status is null, String.valueOf binds the
			// text "null", which matches only a row whose PIK is that text.
			if(!"SHORE".equals(WSUtil.getStatus(WSStatusTypeEnum.place))) {
				query.append(" WHERE PIK=? ");
				selectionArgs = new String[] { String.valueOf(WSUtil.getStatus(WSStatusTypeEnum.pik)) };
			}
			
			// For SHORE, selectionArgs stays null and the query has no placeholders, so it returns
			// all rows.
			c = db.rawQuery(query.toString() , selectionArgs);
			
			// No matching rows give an empty list, not null.
			if(c.moveToFirst()){
				do{
					UsageVesselModel uvm = new UsageVesselModel();
					uvm.setVESSELNAME(c.getString(c.getColumnIndex("VESSELNAME")));
					uvm.setPIK(c.getString(c.getColumnIndex("PIK")));
					uvmList.add(uvm);
				} while(c.moveToNext());
			}
		} catch (Exception e) {
			throw (new WSException(e));
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return uvmList;
	}

	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("VESSELNAME", VESSELNAME);
		hm.put("PIK", PIK);
		return hm;
	}

	
	public String getVESSELNAME() {
		return VESSELNAME;
	}

	public void setVESSELNAME(String vESSELNAME) {
		VESSELNAME = vESSELNAME;
	}

	public String getPIK() {
		return PIK;
	}

	public void setPIK(String pIK) {
		PIK = pIK;
	}
}
