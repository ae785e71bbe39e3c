/*
 * Keeps one snapshot of usage totals (limit, used, percent, update stamp) in MMSC_MPS_USAGE.
 * update clears the table and then calls the private insert, so after a successful update the
 * table holds only the given snapshot. getMpsUsageModel reads back the first row, or returns null
 * when the table is empty. All values are stored and returned as strings. Each method opens and
 * closes its own WSDBHelperProxy, and errors are rethrown as WSException.
 */
package com.mellevan.withsea.model.usage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.io.Serializable;
import java.util.HashMap;

public class MpsUsageModel implements WSExceptionData, Serializable {
	/**
	 * The fields default to empty strings, so a fresh instance inserted as-is stores empty text
	 * rather than NULL.
	 */
	private String LIMITTOTAL = "";
	private String USETOTAL = "";
	private String PERCENT = "";
	private String UPDATESTAMP = "";
	
	/**
	 * The constants are package-private, so code outside this package cannot reference these
	 * names.
	 */
	public final class Column {
		static final String COL_LIMITTOTAL = "LIMITTOTAL";
		static final String COL_USETOTAL = "USETOTAL";
		static final String COL_PERCENT = "PERCENT";
		static final String COL_UPDATESTAMP = "UPDATESTAMP";
	}

	
	public final static String table = "MMSC_MPS_USAGE";

	/**
	 * Private, so rows are only added through update, which clears the table first. On failure,
	 * the model itself is attached as exception data.
	 */
	private static void insert(MpsUsageModel mpsUsageModel) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(MpsUsageModel.Column.COL_LIMITTOTAL, mpsUsageModel.getLIMITTOTAL());
			values.put(MpsUsageModel.Column.COL_USETOTAL, mpsUsageModel.getUSETOTAL());
			values.put(MpsUsageModel.Column.COL_PERCENT, mpsUsageModel.getPERCENT());
			values.put(MpsUsageModel.Column.COL_UPDATESTAMP, mpsUsageModel.getUPDATESTAMP());

			db.insertOrThrow(MpsUsageModel.table, null, values);

		} catch (Exception e) {
			throw (new WSException(e)).setExceptionData(mpsUsageModel);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	public static void update(MpsUsageModel mpsUsageModel) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			// A null where clause deletes every row. insert then opens a second helper while this
			// one is still open. If insert throws, the delete has already run and the table stays
			// empty, and insert's WSException is wrapped again here.
			db.delete(MpsUsageModel.table, null, null);

			MpsUsageModel.insert(mpsUsageModel);
		} catch (Exception e) {
			throw (new WSException(e));
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	public static MpsUsageModel getMpsUsageModel() throws Exception {
		MpsUsageModel mpsUsageModel = null;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			StringBuffer query = new StringBuffer();

			query.append("SELECT ");
			query.append(" * ");
			query.append(" FROM "+MpsUsageModel.table);
			
			c = db.rawQuery(query.toString(), null);
			// Only the first row is read. Columns are looked up by name because SELECT * fixes no
			// column order.
			if (c.moveToFirst()) {
				mpsUsageModel = new MpsUsageModel();
				mpsUsageModel.setLIMITTOTAL(c.getString(c.getColumnIndex(Column.COL_LIMITTOTAL)));
				mpsUsageModel.setUSETOTAL(c.getString(c.getColumnIndex(Column.COL_USETOTAL)));
				mpsUsageModel.setPERCENT(c.getString(c.getColumnIndex(Column.COL_PERCENT)));
				mpsUsageModel.setUPDATESTAMP(c.getString(c.getColumnIndex(Column.COL_UPDATESTAMP)));
			}

		} catch (Exception e) {
			// If the failure happens before a row is read, the attached exception data is null.
			throw (new WSException(e)).setExceptionData(mpsUsageModel);
		} finally {
			WSModel.Close(c, db, wsdb);
		}

		return mpsUsageModel;
	}

	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(MpsUsageModel.Column.COL_LIMITTOTAL, LIMITTOTAL);
		hm.put(MpsUsageModel.Column.COL_USETOTAL, USETOTAL);
		hm.put(MpsUsageModel.Column.COL_PERCENT, PERCENT);
		hm.put(MpsUsageModel.Column.COL_UPDATESTAMP, UPDATESTAMP);
		return hm;
	}

	public String getLIMITTOTAL() {
		return LIMITTOTAL;
	}

	public void setLIMITTOTAL(String lIMITTOTAL) {
		LIMITTOTAL = lIMITTOTAL;
	}

	public String getUSETOTAL() {
		return USETOTAL;
	}

	public void setUSETOTAL(String uSETOTAL) {
		USETOTAL = uSETOTAL;
	}

	public String getPERCENT() {
		return PERCENT;
	}

	public void setPERCENT(String pERCENT) {
		PERCENT = pERCENT;
	}

	public String getUPDATESTAMP() {
		return UPDATESTAMP;
	}

	public void setUPDATESTAMP(String uPDATESTAMP) {
		UPDATESTAMP = uPDATESTAMP;
	}
}
