/*
 * Holds one GPS record as a string map and moves it between that map and the MMSC_GPS_INFO table.
 * Keys come from the nested Column constants by reflection: each public field starting with COL_
 * gives a key with that prefix removed, and that key is both the map key and the database column
 * name. CreateGps replaces the stored row for the model's ACCOUNTSEQ. getModel reads the row
 * matching the account sequence and PIK returned by WSUtil.getStatus and rebuilds a model through
 * getModelByCursor. The typed getters and setters use the same map as setFieldValue and
 * getFieldValue.
 */
package com.mellevan.withsea.model.gps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

public class GPSModel implements WSExceptionData
{

	public static final String table = "MMSC_GPS_INFO";

	/**
	 * Backing store for every field value; the constructor puts one empty-string entry per Column
	 * key, so a fresh model holds five keys, each mapped to "".
	 */
	public HashMap<String, String> ModelData;


	// Column names are read by reflection, so the constants must stay public
	final public class Column
	{
		public static final String COL_ACCOUNTSEQ = "ACCOUNTSEQ";
		public static final String COL_PIK = "PIK";
		public static final String COL_INSERTTIME = "INSERTTIME";
		public static final String COL_LATITUDE = "LATITUDE";
		public static final String COL_LONGITUDE = "LONGITUDE";
	}


	public GPSModel() throws WSException
	{
		try
		{
			ModelData = new HashMap<String, String>();
			Field[] fields = GPSModel.Column.class.getFields();
			for (Field f : fields)
			{
				// The key is taken from the field name, not its value: COL_LATITUDE gives
				// "LATITUDE". The typed accessors look up the constant's value, so each constant's
				// name and value must stay in step, or the two paths would use different keys.
				if (f.getName().startsWith("COL_")) this.ModelData.put(f.getName().replaceFirst("COL_", ""), "");
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}


	public void setFieldValue(String key, String value) throws WSException
	{
		try
		{
			// Any key is accepted, including keys outside Column; CreateGps copies only Column
			// keys, so extra entries never reach the database.
			this.ModelData.put(key, value);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}


	public String getFieldValue(String key) throws WSException
	{
		try
		{
			return this.ModelData.get(key);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}


	public static void CreateGps(GPSModel gmc) throws Exception
	{
		WSDBHelperProxy dbHelper = null;
		SQLiteDatabase db = null;

		try
		{
			dbHelper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbHelper.getWritableDatabase();

			String[] aqr = new String[] { gmc.getACCOUNTSEQ() };

			// Every row with this ACCOUNTSEQ is removed before the insert, so rows written here
			// leave one row per account. A null ACCOUNTSEQ becomes a null bind argument, which
			// SQLiteDatabase rejects, and that error is rethrown as WSException.
			db.delete(GPSModel.table, GPSModel.Column.COL_ACCOUNTSEQ + "=?", aqr);

			ContentValues acval = new ContentValues();

			Field[] fields = GPSModel.Column.class.getFields();
			for (Field f : fields)
			{
				// Copies each Column value under its stripped name; a value set to null is written
				// as SQL NULL.
				if (f.getName().startsWith("COL_")) acval.put(f.getName().replaceFirst("COL_", ""), gmc.getFieldValue(f.getName().replaceFirst("COL_", "")));
			}

			// insertOrThrow raises an SQLException on a constraint failure instead of returning
			// -1, so the failure reaches the catch below.
			db.insertOrThrow(GPSModel.table, null, acval);
		}
		catch (Exception e)
		{
			// The failing model is attached through setExceptionData; getData then exposes its
			// map.
			throw new WSException(e).setExceptionData(gmc);
		}
		finally
		{
			WSModel.Close(null, db, dbHelper);
		}
	}


	private static GPSModel getModelByCursor(Cursor c) throws WSException
	{
		GPSModel gm = new GPSModel();
		try
		{
			Field[] fields = GPSModel.Column.class.getFields();
			for (Field f : fields)
			{
				// getColumnIndex returns -1 for a column missing from the result, and
				// getString(-1) then throws; SQL NULL values come back as null strings.
				if (f.getName().startsWith("COL_")) gm.setFieldValue(f.getName().replaceFirst("COL_", ""), c.getString(c.getColumnIndex(f.getName().replaceFirst("COL_", ""))));
			}
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(gm);
		}
		return gm;
	}


	public static GPSModel getModel() throws Exception
	{
		GPSModel am = null;
		WSDBHelperProxy dbHelper = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try
		{
			dbHelper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbHelper.getReadableDatabase();

			// Both filter values come from WSUtil.getStatus, so getModel takes no arguments and
			// reads the row for whatever those status values currently hold.
			String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			String pik = WSUtil.getStatus(WSStatusTypeEnum.pik);

			c = db.query(GPSModel.table, null, GPSModel.Column.COL_ACCOUNTSEQ + "=? and " + GPSModel.Column.COL_PIK + "=?", new String[] { accountSeq, pik }, null, null, null);
			// Only the first matching row is used; when nothing matches, am stays null and null is
			// returned.
			if (c.moveToFirst()) am = getModelByCursor(c);
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(am);
		}
		finally
		{
			WSModel.Close(c, db, dbHelper);
		}
		return am;
	}


	@Override
	public HashMap<String, String> getData()
	{
		// Returns the live map, so changes the caller makes to it change this model.
		return ModelData;
	}


	public String getACCOUNTSEQ()
	{
		return ModelData.get(GPSModel.Column.COL_ACCOUNTSEQ);
	}


	public void setACCOUNTSEQ(String aCCOUNTSEQ)
	{
		ModelData.put(GPSModel.Column.COL_ACCOUNTSEQ, aCCOUNTSEQ);
	}


	public String getINSERTTIME()
	{
		return ModelData.get(GPSModel.Column.COL_INSERTTIME);
	}


	public void setINSERTTIME(String iNSERTTIME)
	{
		ModelData.put(GPSModel.Column.COL_INSERTTIME, iNSERTTIME);
	}


	public String getLATITUDE()
	{
		return ModelData.get(GPSModel.Column.COL_LATITUDE);
	}


	public void setLATITUDE(String lATITUDE)
	{
		ModelData.put(GPSModel.Column.COL_LATITUDE, lATITUDE);
	}


	public String getLONGITUDE()
	{
		return ModelData.get(GPSModel.Column.COL_LONGITUDE);
	}


	public void setLONGITUDE(String lONGITUDE)
	{
		ModelData.put(GPSModel.Column.COL_LONGITUDE, lONGITUDE);
	}


	public String getPIK()
	{
		return ModelData.get(GPSModel.Column.COL_PIK);
	}


	public void setPIK(String pIK)
	{
		ModelData.put(GPSModel.Column.COL_PIK, pIK);
	}

}
