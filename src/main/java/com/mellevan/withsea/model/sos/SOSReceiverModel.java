/*
 * Stores and queries the account sequence numbers that receive SOS alerts, in the single-column
 * table MMSC_SOS_RECEIVER. Each static method opens its own WSDBHelperProxy and runs one statement
 * or one loop. It then releases the cursor, database and helper through WSModel.Close in a finally
 * block, so callers need no setup and no order between calls. Any failure is rethrown wrapped in
 * WSException. The instance field and getData let a receiver be reported as exception data.
 */
package com.mellevan.withsea.model.sos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SOSReceiverModel implements WSExceptionData {
	/**
	 * Holds one row's value for getData; none of the static methods read or set it.
	 */
	public String ACCOUNTSEQ; 
	
	/**
	 * These names serve both as SQL column identifiers and as the keys of the getData map.
	 */
	public final class Column {
		public static final String COL_ACCOUNTSEQ = "ACCOUNTSEQ";
	}
	
	
	public final static String table = "MMSC_SOS_RECEIVER";
	
	/**
	 * Inserts one row per list entry, in list order, each with its own insertOrThrow and no
	 * surrounding transaction. If the third of five inserts throws, the first two stay stored and
	 * the last two are skipped. An empty list opens and closes the database and writes nothing.
	 */
	public static void createReceiver(List<String> receiverList) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			for(String seq : receiverList){
				ContentValues values = new ContentValues();
				values.put(SOSReceiverModel.Column.COL_ACCOUNTSEQ, seq);
				db.insertOrThrow(SOSReceiverModel.table, null, values);
			}
		} catch (Exception e) {
			throw (new WSException(e));
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Runs the same single insert as one pass of createReceiver's loop. The shown code does not
	 * check for an existing row with the same value.
	 */
	public static void insertReceiver(String receiver) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(SOSReceiverModel.Column.COL_ACCOUNTSEQ, receiver);
			db.insertOrThrow(SOSReceiverModel.table, null, values);
		} catch (Exception e) {
			throw (new WSException(e));
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Returns every stored value in cursor order, reading column 0 because the query selects only
	 * ACCOUNTSEQ. An empty table yields an empty list, not null.
	 */
	public static List<String> getSosReceiverList() throws Exception {
		List<String> result = new ArrayList<String>();
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			
			query.append(" select ");
			query.append(SOSReceiverModel.Column.COL_ACCOUNTSEQ);
			query.append(" from ");
			query.append(SOSReceiverModel.table);
			
			c =  db.rawQuery(query.toString() , null);
			
			if(c.moveToFirst()) {
				do{
					String friendseq = c.getString(0);
					result.add(friendseq);
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			throw (new WSException(e));
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return result;
	}
	
	/**
	 * Returns true when at least one row matches. moveToFirst is evaluated before the finally
	 * block closes the cursor, so the result is fixed before Close runs. String.valueOf binds a
	 * null argument as the text "null".
	 */
	public static boolean isSosReceiver(String accountSeq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			
			query.append(" select ");
			query.append(SOSReceiverModel.Column.COL_ACCOUNTSEQ);
			query.append(" from ");
			query.append(SOSReceiverModel.table);
			query.append(" where " + SOSReceiverModel.Column.COL_ACCOUNTSEQ + "=?");
			
			c =  db.rawQuery(query.toString() , new String[] { String.valueOf(accountSeq) });
			
			return c.moveToFirst();
		} catch (Exception e) {
			throw (new WSException(e));
		} finally {
			WSModel.Close(c, db, wsdb);
		}
	}

	/**
	 * Removes every row holding this value. On failure, the value is attached to the WSException
	 * as exception data under the column name.
	 */
	public static void delete(String accountseq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;

		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			db.delete(table, SOSReceiverModel.Column.COL_ACCOUNTSEQ + "=?", new String[] { accountseq });
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData(SOSReceiverModel.Column.COL_ACCOUNTSEQ, accountseq);
			throw (new WSException(e)).setExceptionData(data);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	public static void deleteAll() throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			// A null where clause makes SQLiteDatabase.delete remove every row.
			db.delete(SOSReceiverModel.table, null, new String[]{});
		} catch (Exception e) {
			throw (new WSException(e));
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	@Override
	public HashMap<String, String> getData(){
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(SOSReceiverModel.Column.COL_ACCOUNTSEQ, ACCOUNTSEQ);
		return hm;
	}
	
	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ) {
		ACCOUNTSEQ = aCCOUNTSEQ;
	}
}
