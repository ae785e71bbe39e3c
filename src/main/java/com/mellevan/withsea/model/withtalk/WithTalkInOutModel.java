/*
 * Represents one row of MMSC_WITHTALK_INOUT as a map from column name to string value, with the
 * columns found by reflection from the public COL_ constants in Column. The constructor, the
 * insert in CreateWithTalkInOut and the cursor read in getModelByCursor each walk those constants
 * and strip the COL_ prefix, so adding a COL_ constant adds that column to all three.
 * getModelByKey finds a row by room, sender, send date and in/out type, and the typed getters and
 * setters read and write the same map.
 */
package com.mellevan.withsea.model.withtalk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.lang.reflect.Field;
import java.util.HashMap;

public class WithTalkInOutModel implements WSExceptionData {
	
	/**
	 * Keyed by column name without the COL_ prefix, with each column starting as "". getData
	 * returns this same map, not a copy.
	 */
	public HashMap<String, String> ModelData;
	public static final String table = "MMSC_WITHTALK_INOUT";
	
	public WithTalkInOutModel() throws WSException{
		try{
			ModelData = new HashMap<String, String>();
			Field [] fields = Column.class.getFields();
			for(Field field : fields){
				// Only public fields whose names start with COL_ count, and replaceFirst turns
				// COL_ROOMSEQ into ROOMSEQ.
				if(field.getName().startsWith("COL_")){
					ModelData.put(field.getName().replaceFirst("COL_", ""), "");
				}
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Accepts any key, but CreateWithTalkInOut writes only the keys that match a Column constant.
	 */
	public void setFieldValue(String field, String value) throws WSException{
		try{
			ModelData.put(field, value);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Returns null for a name that was never put in the map.
	 */
	public String getFieldValue(String field) throws WSException{
		try{
			return ModelData.get(field);
		} catch (Exception e){
			throw new WSException(e);
		}
	}
	
	/**
	 * Puts one value for each Column constant, so all five columns are inserted, INOUTSEQ
	 * included, with whatever the model currently holds. A constraint failure in insertOrThrow is
	 * rethrown with the model attached.
	 */
	public static WithTalkInOutModel CreateWithTalkInOut(WithTalkInOutModel model) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			Field [] fields = Column.class.getFields();
			for(Field field : fields){
				if(field.getName().startsWith("COL_")){
					values.put(field.getName().replaceFirst("COL_", ""), 
							model.getFieldValue(field.getName().replaceFirst("COL_", "")));
				}
			}
			db.insertOrThrow(table, null, values);
		} catch (Exception e){
			throw new WSException(e).setExceptionData(model);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
		return model;
	}
	
	public static WithTalkInOutModel getModelByKey(String roomseq, String fromseq, String senddate, String inouttype) throws Exception{

		WithTalkInOutModel model = null;
		
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try{

			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			// A null projection selects all columns; only the first matching row becomes a model,
			// and null is returned when no row matches.
			c = db.query(table, 
					null, 
					Column.COL_ROOMSEQ+"=? and " + Column.COL_FROMSEQ + "=? and " + Column.COL_SENDDATE + "=? and " + Column.COL_INOUTTYPE + "=?",
					new String[]{roomseq, fromseq, senddate, inouttype}, 
					null, 
					null, 
					null);
			
			if (c.moveToFirst()){
				model = getModelByCursor(c);
			}
	
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return model;
	}
	
	/**
	 * Reads every Column name from the cursor's current row, so the caller must have positioned
	 * the cursor first, as getModelByKey does with moveToFirst.
	 */
	private static WithTalkInOutModel getModelByCursor(Cursor c) throws WSException{
		WithTalkInOutModel model = new WithTalkInOutModel();
		try {
			Field [] fields = Column.class.getFields();
			for(Field field : fields){
				if(field.getName().startsWith("COL_")){
					model.setFieldValue(field.getName().replaceFirst("COL_", ""), 
							c.getString(c.getColumnIndex(field.getName().replaceFirst("COL_", ""))));
				}
			}
			return model;
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(model);
		}
	}
	
	@Override
	public HashMap<String, String> getData() {
		return ModelData;
	}
	
	/**
	 * Holds only constants, and its COL_ fields define the table's columns for the reflective
	 * loops above.
	 */
	public final class Column {
		public static final String COL_ROOMSEQ    = "ROOMSEQ";
		public static final String COL_FROMSEQ    = "FROMSEQ";
		public static final String COL_SENDDATE   = "SENDDATE";
		public static final String COL_INOUTTYPE  = "INOUTTYPE";
		public static final String COL_INOUTSEQ   = "INOUTSEQ";
	}
	
	/**
	 * Values for the INOUTTYPE column, passed as the last key argument of getModelByKey.
	 */
	public final class INOUTTYPE {
		public static final String IN = "IN";
		public static final String OUT = "OUT";
	}

	public String getROOMSEQ() {
		return ModelData.get("ROOMSEQ");
	}

	public void setROOMSEQ(String rOOMSEQ) {
		ModelData.put("ROOMSEQ", rOOMSEQ);
	}

	public String getFROMSEQ() {
		return ModelData.get("FROMSEQ");
	}

	public void setFROMSEQ(String fROMSEQ) {
		ModelData.put("FROMSEQ", fROMSEQ);
	}

	public String getSENDDATE() {
		return ModelData.get("SENDDATE");
	}

	public void setSENDDATE(String sENDDATE) {
		ModelData.put("SENDDATE", sENDDATE);
	}

	public String getINOUTTYPE() {
		return ModelData.get("INOUTTYPE");
	}

	public void setINOUTTYPE(String iNOUTTYPE) {
		ModelData.put("INOUTTYPE", iNOUTTYPE);
	}

	public String getINOUTSEQ() {
		return ModelData.get("INOUTSEQ");
	}

	public void setINOUTSEQ(String iNOUTSEQ) {
		ModelData.put("INOUTSEQ", iNOUTSEQ);
	}
	
	
}
