/*
 * Persists free-service notices, each with a title, contents, English variants and start and end
 * dates, in the SQLite table MMSC_FREE_SERVICE. insert writes a full row including the
 * caller-chosen FREESEQ, update rewrites every other column of the row with the same FREESEQ, and
 * two readers return either one row by FREESEQ or the row with the highest FREESEQ. Each call
 * opens and closes its own helper and database. Identity for equals and hashCode rests on FREESEQ
 * alone.
 */
package com.mellevan.withsea.model.freeservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.io.Serializable;
import java.util.HashMap;

public class FreeServiceModel implements WSExceptionData,Serializable
{
	/**
	 * Table name shared by every query in this class.
	 */
	public static final String table = "MMSC_FREE_SERVICE";
	
	/**
	 * Column names used both for SQL and as the keys in getData, so renaming one changes both.
	 */
	public final class Column
	{
		static final String COL_FREESEQ = "FREESEQ";
		static final String COL_TITLE = "TITLE";
		static final String COL_TITLE_ENG = "TITLE_ENG";
		static final String COL_CONTENTS = "CONTENTS";
		static final String COL_CONTENTS_ENG = "CONTENTS_ENG";
		static final String COL_STARTDATE = "STARTDATE";
		static final String COL_ENDDATE = "ENDDATE";
	}
	
	/**
	 * Defaults are empty strings; values read from the database may be null where a column is
	 * NULL.
	 */
	private String FREESEQ = "";
	private String TITLE = "";
	private String TITLE_ENG = "";
	private String CONTENTS = "";
	private String CONTENTS_ENG = "";
	private String STARTDATE = "";
	private String ENDDATE = "";
	
	/**
	 * Unlike update, FREESEQ is written here too, so the caller must set it before inserting.
	 */
	public static void insert(FreeServiceModel freeServiceModel) throws Exception
	{
		WSDBHelperProxy db_helper = null;
		SQLiteDatabase db = null;		
		ContentValues content;
		try 
		{
			db_helper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = db_helper.getWritableDatabase();
			
			content = new ContentValues();
			content.put(Column.COL_FREESEQ, freeServiceModel.getFREESEQ());
			content.put(Column.COL_TITLE, freeServiceModel.getTITLE());
			content.put(Column.COL_TITLE_ENG, freeServiceModel.getTITLEENG());
			content.put(Column.COL_CONTENTS, freeServiceModel.getCONTENTS());
			content.put(Column.COL_CONTENTS_ENG, freeServiceModel.getCONTENTSENG());
			content.put(Column.COL_STARTDATE, freeServiceModel.getSTARTDATE());
			content.put(Column.COL_ENDDATE, freeServiceModel.getENDDATE());		
			
			// insertOrThrow raises on a rejected row, and the catch wraps that with this model's
			// data attached.
			db.insertOrThrow(table, null, content);
		}
		catch(Exception e)
		{ 
			throw new WSException(e).setExceptionData(freeServiceModel);
		}
		finally
		{
			WSModel.Close(null, db, db_helper);
		}	 
	}
	
	/**
	 * Overwrites title, contents, both English fields and both dates of the row whose FREESEQ
	 * equals fsm's. When no row matches, nothing changes and no error is raised.
	 */
	public static void update(FreeServiceModel fsm) throws Exception
	{
		WSDBHelperProxy db_helper = null;
		SQLiteDatabase db = null;
		ContentValues content;
		try
		{
			db_helper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = db_helper.getWritableDatabase();

			content = new ContentValues();
			content.put(Column.COL_CONTENTS, fsm.getCONTENTS());
			content.put(Column.COL_CONTENTS_ENG, fsm.getCONTENTSENG());
			content.put(Column.COL_ENDDATE, fsm.getENDDATE());
			content.put(Column.COL_STARTDATE, fsm.getSTARTDATE());
			content.put(Column.COL_TITLE, fsm.getTITLE());
			content.put(Column.COL_TITLE_ENG, fsm.getTITLEENG());

			// FREESEQ goes in as a bound argument, so its text is never spliced into the SQL.
			db.update(table, content, Column.COL_FREESEQ +"=?", new String[] { fsm.getFREESEQ() });
		} 
		catch (Exception e) 
		{
			throw new WSException(e);
		} 
		finally 
		{
			WSModel.Close(null, db, db_helper);
		}
	}
	
	/**
	 * Returns the matching row as a new model, or null if none exists.
	 */
	public static FreeServiceModel getFreeServiceModelByFreeSeq(String freeSeq)  throws Exception
	{
		WSDBHelperProxy db_helper = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		FreeServiceModel fm = null;
		try 
		{
			db_helper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = db_helper.getReadableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("SELECT ");
			query.append(" * ");
			query.append(" FROM "+table);
			query.append(" WHERE "+Column.COL_FREESEQ+"=?");
			// String.valueOf on a null freeSeq yields the text "null", so the query then looks for
			// that literal value rather than failing.
			c = db.rawQuery(query.toString(), new String[] { String.valueOf(freeSeq) });

			// Only the first matching row is used.
			if (c.moveToFirst()) 
			{
				fm = new FreeServiceModel();
				fm.setFREESEQ(c.getString(c.getColumnIndex(Column.COL_FREESEQ)));
				fm.setTITLE(c.getString(c.getColumnIndex(Column.COL_TITLE)));
				fm.setTITLEENG(c.getString(c.getColumnIndex(Column.COL_TITLE_ENG)));
				fm.setCONTENTS(c.getString(c.getColumnIndex(Column.COL_CONTENTS)));
				fm.setCONTENTSENG(c.getString(c.getColumnIndex(Column.COL_CONTENTS_ENG)));
				fm.setSTARTDATE(c.getString(c.getColumnIndex(Column.COL_STARTDATE)));
				fm.setENDDATE(c.getString(c.getColumnIndex(Column.COL_ENDDATE)));
			}
		} 
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(fm);
		}
		finally
		{
			WSModel.Close(c, db, db_helper);
		}
		
		return fm;
	}
	
	/**
	 * Returns the row with the largest FREESEQ as SQLite orders that column, or null for an empty
	 * table.
	 */
	public static FreeServiceModel getFreeServiceModel() throws Exception 
	{
		WSDBHelperProxy db_helper = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		FreeServiceModel fm = null;
		try 
		{
			db_helper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = db_helper.getReadableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("SELECT ");
			query.append(" * ");
			query.append(" FROM "+table);
			// LIMIT 1 keeps only the top row after the descending sort.
			query.append(" ORDER BY " + Column.COL_FREESEQ + " DESC LIMIT 1");
			c = db.rawQuery(query.toString(), null);

			if (c.moveToFirst())
			{
				fm = new FreeServiceModel();
				fm.setFREESEQ(c.getString(c.getColumnIndex(Column.COL_FREESEQ)));
				fm.setTITLE(c.getString(c.getColumnIndex(Column.COL_TITLE)));
				fm.setTITLEENG(c.getString(c.getColumnIndex(Column.COL_TITLE_ENG)));
				fm.setCONTENTS(c.getString(c.getColumnIndex(Column.COL_CONTENTS)));
				fm.setCONTENTSENG(c.getString(c.getColumnIndex(Column.COL_CONTENTS_ENG)));
				fm.setSTARTDATE(c.getString(c.getColumnIndex(Column.COL_STARTDATE)));
				fm.setENDDATE(c.getString(c.getColumnIndex(Column.COL_ENDDATE)));
			}
		}
		catch(Exception e)
		{
			throw new WSException(e).setExceptionData(fm);
		}
		finally
		{
			WSModel.Close(c, db, db_helper);
		}
		return fm;
	}
	
	/**
	 * Two models are equal when they are of exactly the same class and have equal FREESEQ; the
	 * other fields are ignored.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null) {
	        return false;
	    }
	    if (!(obj instanceof FreeServiceModel)) {
	        return false;
	    }
	    // The getClass comparison makes an instance of a subclass unequal to a plain
	    // FreeServiceModel even when FREESEQ matches.
	    return obj.getClass() == this.getClass() && 
	           ((FreeServiceModel)obj).getFREESEQ().equals(this.getFREESEQ());
	}
	
	/**
	 * Uses FREESEQ only, matching equals, so equal models always hash alike.
	 */
	@Override
	public int hashCode()
	{
		int hash = 3;
        // For FREESEQ "1", whose hashCode is 49, the result is 89 * 3 + 49 = 316; a null FREESEQ
        // gives 267.
        hash = 89 * hash + (this.getFREESEQ() == null ? 0 : this.getFREESEQ().hashCode());
        return hash;
	}
	
	/**
	 * Maps each column name to its field for exception reporting.
	 */
	@Override
	public HashMap<String, String> getData() 
	{
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(Column.COL_FREESEQ, FREESEQ);
		hm.put(Column.COL_TITLE, TITLE);
		hm.put(Column.COL_TITLE_ENG, TITLE_ENG);
		hm.put(Column.COL_CONTENTS, CONTENTS);
		hm.put(Column.COL_CONTENTS_ENG, CONTENTS_ENG);		
		hm.put(Column.COL_STARTDATE, STARTDATE);
		hm.put(Column.COL_ENDDATE, ENDDATE);
		return hm;
	}
	
	public String getFREESEQ()
	{
		return FREESEQ;
	}
	
	public void setFREESEQ(String fREESEQ)
	{
		FREESEQ = fREESEQ;
	}
	
	public String getTITLE() 
	{
		return TITLE;
	}
	
	public void setTITLE(String tITLE)
	{
		TITLE = tITLE;
	}
	
	public String getTITLEENG()
	{
		return TITLE_ENG;
	}
	
	public void setTITLEENG(String tITLEENG)
	{
		TITLE_ENG = tITLEENG;
	}
	
	public String getCONTENTS() 
	{
		return CONTENTS;
	}
	
	public void setCONTENTS(String cONTENTS) 
	{
		CONTENTS = cONTENTS;
	}
	
	public String getCONTENTSENG() 
	{
		return CONTENTS_ENG;
	}
	
	public void setCONTENTSENG(String cONTENTSENG) 
	{
		CONTENTS_ENG = cONTENTSENG;
	}
	
	public String getSTARTDATE()
	{
		return STARTDATE;
	}
	
	public void setSTARTDATE(String sTARTDATE)
	{
		STARTDATE = sTARTDATE;
	}
	
	public String getENDDATE() 
	{
		return ENDDATE;
	}
	
	public void setENDDATE(String eNDDATE) 
	{
		ENDDATE = eNDDATE;
	}
}
