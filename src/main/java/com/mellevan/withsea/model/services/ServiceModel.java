/*
 * Maps rows of the MMSC_SERVICE_MANAGE table to plain objects, and offers static helpers to
 * insert, list, look up and upsert them. Each static method builds its own WSDBHelperProxy, takes
 * a database from it, and passes cursor, database and helper to WSModel.Close in a finally block,
 * so no connection is held between calls. Any failure is rethrown wrapped in a WSException.
 * updateServiceInfo goes through getServiceModelByCode and then either calls insert or updates by
 * service code, and isUsed reads the same lookup to test the client-use flag.
 */
package com.mellevan.withsea.model.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain holder of one service row; getData exposes the six fields keyed by column name for the
 * WSExceptionData contract, and equality rests on the service code alone.
 */
public class ServiceModel implements WSExceptionData {

	private String SERVICECODE;
	private String SERVICENAME;
	private String USEYN;
	private String CLIENTUSEYN;
	private String CREATEDATE;
	private String FINISHDATE;
	
	/**
	 * These names must match the table's columns exactly, because both the ContentValues keys and
	 * the cursor lookups go through them.
	 */
	public final class Column{
		public static final String COL_SERVICECODE = "SERVICECODE";
		public static final String COL_SERVICENAME = "SERVICENAME";
		public static final String COL_USEYN = "USEYN";
		public static final String COL_CLIENTUSEYN = "CLIENTUSEYN";
		public static final String COL_CREATEDATE = "CREATEDATE";
		public static final String COL_FINISHDATE = "FINISHDATE";
	}//end inner class Column
	
	public static final String table = "MMSC_SERVICE_MANAGE";
	
	public static void insert(ServiceModel model) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try{
			// A fresh helper with a null first argument and CURRENT_VERSION is built on every call
			// and closed in the finally block.
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(ServiceModel.Column.COL_SERVICECODE, model.SERVICECODE);
			values.put(ServiceModel.Column.COL_SERVICENAME, model.SERVICENAME);
			values.put(ServiceModel.Column.COL_USEYN, model.USEYN);
			values.put(ServiceModel.Column.COL_CREATEDATE, model.CREATEDATE);
			values.put(ServiceModel.Column.COL_FINISHDATE, model.FINISHDATE);
			values.put(ServiceModel.Column.COL_CLIENTUSEYN, model.CLIENTUSEYN);
			// insertOrThrow raises on a constraint failure instead of returning -1, so a rejected
			// row reaches the caller as a WSException.
			db.insertOrThrow(table, null, values);
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			// No cursor is opened here, so only the database and helper are handed to Close.
			WSModel.Close(null, db, wsdb);
		}//end try~catch~finally
	}

	/**
	 * Every value except ALL adds one where clause on a Y/N column; ALL leaves the query
	 * unfiltered.
	 */
	public static enum ListType{
		USE_Y,
		USE_N,
		ALL,
		CLIENTUSE_Y,
		CLIENTUSE_N
	};
	
	public static List<ServiceModel> getServiceList (ListType listType) throws Exception{
		List<ServiceModel> result;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			result = new ArrayList<ServiceModel>();
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			
			query.append(" select * ");
			query.append("   from " + table );
			
			// The fragments start with spaces so they don't fuse when appended; for example,
			// CLIENTUSE_Y yields "select * from MMSC_SERVICE_MANAGE where CLIENTUSEYN='Y'".
			switch(listType){
			case USE_N:
				query.append(" where USEYN='N' ");
				break;
			case USE_Y:
				query.append(" where USEYN='Y' ");
				break;
			case CLIENTUSE_Y:
				query.append(" where CLIENTUSEYN='Y' ");
				break;
			case CLIENTUSE_N:
				query.append(" where CLIENTUSEYN='N' ");
				break;
			case ALL:
				break;
			}
			
			c = db.rawQuery(query.toString(), null);
			
			// An empty result leaves the list empty, so callers get an empty list rather than
			// null.
			if(c.moveToFirst()){
				do{
					ServiceModel model = new ServiceModel();

					// Columns are looked up by name, so the column order returned by select * does
					// not matter.
					model.CREATEDATE = c.getString(c.getColumnIndex(ServiceModel.Column.COL_CREATEDATE));
					model.FINISHDATE = c.getString(c.getColumnIndex(ServiceModel.Column.COL_FINISHDATE));
					model.SERVICECODE = c.getString(c.getColumnIndex(ServiceModel.Column.COL_SERVICECODE));
					model.SERVICENAME = c.getString(c.getColumnIndex(ServiceModel.Column.COL_SERVICENAME));
					model.USEYN = c.getString(c.getColumnIndex(ServiceModel.Column.COL_USEYN));
					model.CLIENTUSEYN = c.getString(c.getColumnIndex(ServiceModel.Column.COL_CLIENTUSEYN));
					result.add(model);
				}while(c.moveToNext());
			}//end if
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}//end try~catch~finally
		return result;
	}//end public static List<ServiceModel> getServiceList (ListType listType) throws Exception
	
	/**
	 * Links each constant to the three-character code stored in the SERVICECODE column, and maps a
	 * stored code back through the lookup table.
	 */
	public static enum ServiceCode{
		
		SOS("001"),
		SERVICE2("002"),
		SERVICE3("003"),
		SERVICE4("004");

		private String code;
		
		ServiceCode(String code) {this.code = code;}

		/**
		 * The static block fills this map once all the constants exist; get returns null for any
		 * code that isn't listed here.
		 */
		private final static Map<String, ServiceCode> lookup = new HashMap<String, ServiceCode>();
	    static {
	        for (ServiceCode code : values())
	        {	
	            lookup.put(code.getCode(), code);
	        }
	    }

		public String getCode() {
			return code;
		}

		public static ServiceCode get(String code) {
	          return lookup.get(code);
	    }
	};//end public static enum ServiceCode
	
	public static ServiceModel getServiceModelByCode(ServiceCode code) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		ServiceModel model = null;
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			StringBuffer query = new StringBuffer();
			query.append(" select * ");
			query.append(" from ");
			query.append(table);
			query.append(" where ");
			// For SOS this appends "SERVICECODE='001'", so code must not be null.
			query.append(String.format("%s='%s'", ServiceModel.Column.COL_SERVICECODE, code.getCode()));
			c = db.rawQuery(query.toString(), null);
			// Only the first matching row is read, and the method returns null when none matches.
			if(c.moveToFirst()){
				model = new ServiceModel();
				model.CREATEDATE = c.getString(c.getColumnIndex(ServiceModel.Column.COL_CREATEDATE));
				model.FINISHDATE = c.getString(c.getColumnIndex(ServiceModel.Column.COL_FINISHDATE));
				model.SERVICECODE = c.getString(c.getColumnIndex(ServiceModel.Column.COL_SERVICECODE));
				model.SERVICENAME = c.getString(c.getColumnIndex(ServiceModel.Column.COL_SERVICENAME));
				model.USEYN = c.getString(c.getColumnIndex(ServiceModel.Column.COL_USEYN));
				model.CLIENTUSEYN = c.getString(c.getColumnIndex(ServiceModel.Column.COL_CLIENTUSEYN));
			}
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}//end try~catch~finally
		return model;
	}//end public static ServiceModel getServiceModelByCode(ServiceCode code) throws Exception
	
	/**
	 * Returns true only when a row exists and its CLIENTUSEYN is exactly "Y"; USEYN plays no part
	 * here.
	 */
	public static boolean isUsed(ServiceCode code) throws WSException{
		try{
			ServiceModel model = getServiceModelByCode(code);
			if(model == null) return false;
			else{
				if(model.CLIENTUSEYN.equals("Y")) return true;
				else return false;
			}
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	public static void updateServiceInfo(ServiceModel model) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			// The stored code string is turned back into the enum before the lookup; a missing row
			// sends the whole model to insert instead.
			ServiceModel existModel = getServiceModelByCode(ServiceCode.get(model.SERVICECODE));
			if(existModel == null) insert(model);
			else{
				// CREATEDATE and SERVICECODE are left out of the update, so an existing row keeps
				// its creation date and key.
				ContentValues values = new ContentValues();
				values.put(ServiceModel.Column.COL_USEYN, model.USEYN);
				values.put(ServiceModel.Column.COL_CLIENTUSEYN, model.CLIENTUSEYN);
				values.put(ServiceModel.Column.COL_SERVICENAME, model.SERVICENAME);
				values.put(ServiceModel.Column.COL_FINISHDATE, model.FINISHDATE);
				String where = ServiceModel.Column.COL_SERVICECODE + "=?";
				String[] whereArgs = new String[] { model.SERVICECODE };
				db.update(table, values, where, whereArgs);
			}
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}//end public static void updateServiceInfo(ServiceModel model) throws Exception
	
	/**
	 * Two models are equal when they are of the same class and their service codes are equal; the
	 * other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj == null) return false;
		else if(!(obj instanceof ServiceModel)) return false;
		else return obj.getClass() == this.getClass() && ((ServiceModel)obj).getSERVICECODE().equals(this.getSERVICECODE());
	}//end public boolean equals(Object obj)
	
	@Override
	public int hashCode(){
		int hash = 4;
		// Seeded with 4, this gives 356 plus the code's hash (356 for a null code), which keeps it
		// consistent with equals.
		hash = 89 * hash + (this.getSERVICECODE() == null ? 0 : this.getSERVICECODE().hashCode());
		return hash;
	}//end public int hashCode()
	
	@Override
	public HashMap<String, String> getData(){
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(Column.COL_FINISHDATE, this.FINISHDATE);
		hm.put(Column.COL_CREATEDATE, this.CREATEDATE);
		hm.put(Column.COL_SERVICENAME, this.SERVICENAME);
		hm.put(Column.COL_SERVICECODE, this.SERVICECODE);
		hm.put(Column.COL_USEYN, this.USEYN);
		hm.put(Column.COL_CLIENTUSEYN, this.CLIENTUSEYN);
		return hm;
	}//end public HashMap<String, String> getData()
	
	
	public String getSERVICECODE() {
		return SERVICECODE;
	}

	public void setSERVICECODE(String sERVICECODE) {
		SERVICECODE = sERVICECODE;
	}

	public String getSERVICENAME() {
		return SERVICENAME;
	}

	public void setSERVICENAME(String sERVICENAME) {
		SERVICENAME = sERVICENAME;
	}

	public String getUSEYN() {
		return USEYN;
	}

	public void setUSEYN(String uSEYN) {
		USEYN = uSEYN;
	}

	public String getCLIENTUSEYN() {
		return CLIENTUSEYN;
	}

	public void setCLIENTUSEYN(String cLIENTUSEYN) {
		CLIENTUSEYN = cLIENTUSEYN;
	}

	public String getCREATEDATE() {
		return CREATEDATE;
	}

	public void setCREATEDATE(String cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}

	public String getFINISHDATE() {
		return FINISHDATE;
	}

	public void setFINISHDATE(String fINISHDATE) {
		FINISHDATE = fINISHDATE;
	}

}//end public class ServiceModel
