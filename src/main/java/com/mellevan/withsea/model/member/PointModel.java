/*
 * Stores point records of MMSC_USER_POINT in a string map built from the Column constants by
 * reflection. Each public COL_ field gives a key with the prefix removed, and that key serves both
 * in the map and as the column name. CreatePoint appends a row holding every Column value, and
 * getLastPoint reads back the row with the greatest CHECKDATE through getModelByCursor.
 */
package com.mellevan.withsea.model.member;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.lang.reflect.Field;
import java.util.HashMap;

public class PointModel implements WSExceptionData
{

	public static final String table = "MMSC_USER_POINT";

	/**
	 * Starts with two keys, CHECKDATE and POINT, each mapped to "".
	 */
	public HashMap<String, String> ModelData;

	// Column names are read by reflection, so the constants must stay public
	final public class Column
	{
		public static final String COL_CHECKDATE = "CHECKDATE";
		public static final String COL_POINT = "POINT";
	}

	public PointModel() throws WSException
	{
		try
		{
			ModelData = new HashMap<String, String>();
			Field[] fields = PointModel.Column.class.getFields();
			for (Field f : fields)
			{
				// The key comes from the field name (COL_POINT gives "POINT"), while the typed
				// accessors use the constant's value, so the two must keep matching.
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

	public static void CreatePoint(PointModel pmc) throws Exception
	{
		WSDBHelperProxy dbHelper = null;
		SQLiteDatabase db = null;

		try
		{
			dbHelper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbHelper.getWritableDatabase();

			ContentValues acval = new ContentValues();

			Field[] fields = Column.class.getFields();
			for (Field f : fields)
			{
				// Nothing is deleted first, so each call adds a new row; a value set to null is
				// written as SQL NULL.
				if (f.getName().startsWith("COL_")) acval.put(f.getName().replaceFirst("COL_", ""), pmc.getFieldValue(f.getName().replaceFirst("COL_", "")));
			}

			db.insertOrThrow(PointModel.table, null, acval);
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(pmc);
		}
		finally
		{
			WSModel.Close(null, db, dbHelper);
		}
	}

	public static PointModel getLastPoint() throws Exception
	{
		PointModel pd = null;
		WSDBHelperProxy dbHelper = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try
		{
			dbHelper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbHelper.getReadableDatabase();

			// Sorting by CHECKDATE descending with a limit of "1" returns the row with the
			// greatest CHECKDATE under SQLite's comparison of the stored values. With the distinct
			// flag set, rows that are identical in every column count as one.
			c = db.query(true, PointModel.table, null, null, null, null, null, Column.COL_CHECKDATE + " desc", "1");
			// An empty table leaves pd null, and null is returned.
			if (c.moveToFirst()) pd = getModelByCursor(c);
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(pd);
		}
		finally
		{
			WSModel.Close(c, db, dbHelper);
		}
		return pd;
	}

	private static PointModel getModelByCursor(Cursor c) throws WSException
	{
		PointModel pd = new PointModel();
		try
		{
			Field[] fields = Column.class.getFields();
			for (Field f : fields)
			{
				// A column missing from the result gives index -1, and getString then throws; SQL
				// NULL values come back as null strings.
				if (f.getName().startsWith("COL_")) pd.setFieldValue(f.getName().replaceFirst("COL_", ""), c.getString(c.getColumnIndex(f.getName().replaceFirst("COL_", ""))));
			}
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(pd);
		}
		return pd;
	}

	@Override
	public HashMap<String, String> getData()
	{
		// Returns the live map rather than a copy, so a caller's edits change this model.
		return ModelData;
	}

	public String getCHECKDATE()
	{
		return ModelData.get(PointModel.Column.COL_CHECKDATE);
	}

	public void setCHECKDATE(String CHECKDATE)
	{
		ModelData.put(PointModel.Column.COL_CHECKDATE, CHECKDATE);
	}

	public String getPOINT()
	{
		return ModelData.get(PointModel.Column.COL_POINT);
	}

	public void setPOINT(String POINT)
	{
		ModelData.put(PointModel.Column.COL_POINT, POINT);
	}

}
