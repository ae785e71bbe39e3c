/*
 * Stores and reads received SOS messages in the local SQLite table MMSC_SOS_RECEIVE, one row per
 * received message keyed by sender, SOS and receive sequence. Each static method opens its own
 * helper and database and runs one statement. It wraps any failure in WSException and hands
 * cursor, database and helper to WSModel.Close in a finally block, so no connection is shared
 * between calls. Query results are copied column by column into new SOSRcvModel instances through
 * the setters, while insert reads the fields directly. getData exposes the same fields as a
 * column-keyed map for the WSExceptionData interface.
 */
package com.mellevan.withsea.model.sos;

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

/**
 * Instances are plain holders: every value, including coordinates and dates, is kept as a string
 * exactly as it is stored in the table.
 */
public class SOSRcvModel implements WSExceptionData{

	/**
	 * SENDERSEQ, SOSSEQ and RECSEQ together pick out one row: isExist and getSosRcvModel match on
	 * all three, while the list queries and updateSosActive work on the first two as a group.
	 */
	private String SENDERSEQ;
	
	private String SOSSEQ;
	
	private String RECSEQ;
	
	private String SENDERNAME;
	
	private String SENDDATE;
	
	private String SENDPLACE;
	
	private String RECEIVEDATE;
	
	private String LATITUDE;
    	
    private String LONGITUDE;
    
    private String MSGBODY;
    
    private String ACTIVEYN;
    
	public SOSRcvModel(){}
	
	/**
	 * The query in getSosRcvList spells this table name out literally instead of using this
	 * constant, so a rename has to change both places.
	 */
	public static final String table = "MMSC_SOS_RECEIVE";
	
	/**
	 * These names serve as ContentValues keys in insert and updateSosActive and as cursor lookups
	 * in the queries, so they must match the table's columns exactly. getColumnIndex returns -1
	 * for an unknown name, and the getString that follows then fails.
	 */
	public final class Column {		
		public static final String COL_SENDERSEQ			= "SENDERSEQ";
		public static final String COL_SOSSEQ				= "SOSSEQ";
		public static final String COL_RECSEQ				= "RECSEQ";
		public static final String COL_SENDERNAME			= "SENDERNAME";
		public static final String COL_SENDDATE				= "SENDDATE";
		public static final String COL_SENDPLACE			= "SENDPLACE";
		public static final String COL_RECEIVEDATE			= "RECEIVEDATE";
		public static final String COL_LATITUDE				= "LATITUDE";
    	public static final String COL_LONGITUDE			= "LONGITUDE";
    	public static final String COL_MSGBODY				= "MSGBODY";
    	public static final String COL_ACTIVEYN				= "ACTIVEYN";
	}
	
	/**
	 * Writes every field of item as one new row, and null fields are stored as NULL. insertOrThrow
	 * raises on any failure, such as a constraint violation, and the error leaves as a
	 * WSException, so a caller that must avoid duplicates can check isExist first.
	 */
	public static void insert(SOSRcvModel item) throws Exception{
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Column.COL_SENDERSEQ, item.SENDERSEQ);
            values.put(Column.COL_SOSSEQ, item.SOSSEQ);
            values.put(Column.COL_RECSEQ, item.RECSEQ);
            values.put(Column.COL_SENDERNAME, item.SENDERNAME);
            values.put(Column.COL_SENDDATE, item.SENDDATE);
            values.put(Column.COL_SENDPLACE, item.SENDPLACE);
            values.put(Column.COL_RECEIVEDATE, item.RECEIVEDATE);
            values.put(Column.COL_LATITUDE, item.LATITUDE);
            values.put(Column.COL_LONGITUDE, item.LONGITUDE);
            values.put(Column.COL_MSGBODY, item.MSGBODY);
            values.put(Column.COL_ACTIVEYN, item.ACTIVEYN);
            
            db.insertOrThrow(table, null, values);
		
		} catch (Exception e) {
			throw new WSException(e);
		}finally{
			// Runs on both the success and the failure path; null stands where a cursor would go
			// because an insert opens none.
			WSModel.Close(null, db, wsdb);
		}
	}
	
    
    /**
     * Returns, for each sender and SOS pair, only the row with the highest RECSEQ, and only when
     * that row is active. An empty table gives an empty list, never null, because the list is
     * created before the query runs.
     */
    public static List<SOSRcvModel> getSosRcvList() throws Exception{
    	
    	List<SOSRcvModel> list = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            list = new ArrayList<SOSRcvModel>();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            // The inner select finds max(RECSEQ) per SENDERSEQ and SOSSEQ, and exists keeps an
            // outer row only when all three keys equal that maximum. For example, rows (1,7,1),
            // (1,7,2) and (1,8,1) give back (1,7,2) and (1,8,1). ACTIVEYN is tested after the
            // latest row is chosen, so a pair whose latest row is not 'Y' is left out even if an
            // older row is 'Y'.
            StringBuffer sql = new StringBuffer();
            sql.append(" select * ");
            sql.append("   from MMSC_SOS_RECEIVE as a ");
            sql.append("  where exists (select 1 ");
            sql.append("                  from (select SENDERSEQ, SOSSEQ, max(RECSEQ) as RECSEQ from MMSC_SOS_RECEIVE");
            sql.append("                         group by SENDERSEQ, SOSSEQ) as b");
            sql.append("                 where a.SENDERSEQ = b.SENDERSEQ ");
            sql.append("                   and a.SOSSEQ = b.SOSSEQ ");
            sql.append("                   and a.RECSEQ = b.RECSEQ ");
            sql.append("               ) ");
            sql.append("    and a.ACTIVEYN = 'Y' ");
            
            c = db.rawQuery(sql.toString(), null);
            
            // moveToFirst is false on an empty result, which skips the loop. Otherwise the
            // do-while reads the current row before each moveToNext, so the first row is not
            // skipped.
            if (c.moveToFirst()){
            	do {
            		
            		
            		SOSRcvModel item = new SOSRcvModel();
            		
                    item.setSENDERSEQ(c.getString(c.getColumnIndex(Column.COL_SENDERSEQ)));
                    item.setSOSSEQ(c.getString(c.getColumnIndex(Column.COL_SOSSEQ)));
        			item.setRECSEQ(c.getString(c.getColumnIndex(Column.COL_RECSEQ)));
        			item.setSENDERNAME(c.getString(c.getColumnIndex(Column.COL_SENDERNAME)));
        			item.setSENDDATE(c.getString(c.getColumnIndex(Column.COL_SENDDATE)));
        			item.setSENDPLACE(c.getString(c.getColumnIndex(Column.COL_SENDPLACE)));
        			item.setRECEIVEDATE(c.getString(c.getColumnIndex(Column.COL_RECEIVEDATE)));
        			item.setLATITUDE(c.getString(c.getColumnIndex(Column.COL_LATITUDE)));
        			item.setLONGITUDE(c.getString(c.getColumnIndex(Column.COL_LONGITUDE)));
        			item.setMSGBODY(c.getString(c.getColumnIndex(Column.COL_MSGBODY)));
        			item.setACTIVEYN(c.getString(c.getColumnIndex(Column.COL_ACTIVEYN)));

                    list.add(item);
            		
            	}while (c.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(c, db, wsdb);
        }
        return list;
    	
    }
    
    /**
     * Returns every active row of one sender's SOS, that is, all received positions and not only
     * the latest. No order by is given, so the order is whatever SQLite yields.
     */
    public static List<SOSRcvModel> getSosRcvGpsList(String SosSeq, String SenderSeq) throws Exception {

        List<SOSRcvModel> list = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            list = new ArrayList<SOSRcvModel>();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer sql = new StringBuffer();
            sql.append(" select * ");
            sql.append(" from ");
            sql.append(table);
            sql.append(" where ");
            sql.append(String.format("%s=?", Column.COL_SOSSEQ));
            sql.append(String.format(" AND %s=?", Column.COL_SENDERSEQ));
            sql.append(" and ACTIVEYN = 'Y' ");

            // String.valueOf turns a null argument into the text "null", so a null id is compared
            // as that text and never matches a NULL column.
            c = db.rawQuery(sql.toString(), new String[] { String.valueOf(SosSeq), String.valueOf(SenderSeq) });

            if (c.moveToFirst()) {

                do {
                	SOSRcvModel item = new SOSRcvModel();                   
                    
                    item.setSENDERSEQ(c.getString(c.getColumnIndex(Column.COL_SENDERSEQ)));
        			item.setSOSSEQ(c.getString(c.getColumnIndex(Column.COL_SOSSEQ)));
        			item.setRECSEQ(c.getString(c.getColumnIndex(Column.COL_RECSEQ)));
        			item.setSENDERNAME(c.getString(c.getColumnIndex(Column.COL_SENDERNAME)));
        			item.setSENDDATE(c.getString(c.getColumnIndex(Column.COL_SENDDATE)));
        			item.setSENDPLACE(c.getString(c.getColumnIndex(Column.COL_SENDPLACE)));
        			item.setRECEIVEDATE(c.getString(c.getColumnIndex(Column.COL_RECEIVEDATE)));
        			item.setLATITUDE(c.getString(c.getColumnIndex(Column.COL_LATITUDE)));
        			item.setLONGITUDE(c.getString(c.getColumnIndex(Column.COL_LONGITUDE)));
        			item.setMSGBODY(c.getString(c.getColumnIndex(Column.COL_MSGBODY)));
        			item.setACTIVEYN(c.getString(c.getColumnIndex(Column.COL_ACTIVEYN)));

                    list.add(item);

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(c, db, wsdb);
        }

        return list;
    }
	         
    /**
     * Looks up one exact row by all three keys, regardless of ACTIVEYN. Returns null when nothing
     * matches, and only the first row if several share the keys.
     */
    public static SOSRcvModel getSosRcvModel(String SosSeq, String RecSeq, String SenderSeq) throws Exception {

        SOSRcvModel item = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer sql = new StringBuffer();
            sql.append(" select * ");
            sql.append(" from ");
            sql.append(table);
            sql.append(" where ");
            sql.append(String.format("%s=?", Column.COL_SOSSEQ));
            sql.append(String.format(" AND %s=?", Column.COL_SENDERSEQ));
            sql.append(String.format(" AND %s=?", Column.COL_RECSEQ));
            
            // The parameters arrive as SosSeq, RecSeq, SenderSeq but the placeholders run SOSSEQ,
            // SENDERSEQ, RECSEQ, so this array reorders them; keep the two in step when editing
            // either.
            c = db.rawQuery(sql.toString(), new String[] { String.valueOf(SosSeq), String.valueOf(SenderSeq), String.valueOf(RecSeq) });

            if (c.moveToFirst()) {
            	item = new SOSRcvModel();               
                
                item.setSENDERSEQ(c.getString(c.getColumnIndex(Column.COL_SENDERSEQ)));
    			item.setSOSSEQ(c.getString(c.getColumnIndex(Column.COL_SOSSEQ)));
    			item.setRECSEQ(c.getString(c.getColumnIndex(Column.COL_RECSEQ)));
    			item.setSENDERNAME(c.getString(c.getColumnIndex(Column.COL_SENDERNAME)));
    			item.setSENDDATE(c.getString(c.getColumnIndex(Column.COL_SENDDATE)));
    			item.setSENDPLACE(c.getString(c.getColumnIndex(Column.COL_SENDPLACE)));
    			item.setRECEIVEDATE(c.getString(c.getColumnIndex(Column.COL_RECEIVEDATE)));
    			item.setLATITUDE(c.getString(c.getColumnIndex(Column.COL_LATITUDE)));
    			item.setLONGITUDE(c.getString(c.getColumnIndex(Column.COL_LONGITUDE)));
    			item.setMSGBODY(c.getString(c.getColumnIndex(Column.COL_MSGBODY)));
    			item.setACTIVEYN(c.getString(c.getColumnIndex(Column.COL_ACTIVEYN)));
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(c, db, wsdb);
        }
        return item;
    }

    /**
     * Returns the row with the highest RECSEQ for one sender's SOS, ignoring ACTIVEYN, or null
     * when the pair has no rows.
     */
    public static SOSRcvModel getSosLastRcvModel(String SosSeq, String SenderSeq) throws Exception {

        SOSRcvModel item = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer sql = new StringBuffer();
            sql.append(" select * ");
            sql.append(" from ");
            sql.append(table);
            sql.append(" where ");
            sql.append(String.format("%s=?", Column.COL_SOSSEQ));
            sql.append(String.format(" and %s=?", Column.COL_SENDERSEQ));
            sql.append(String.format(" and %s=(select max(%s)", Column.COL_RECSEQ, Column.COL_RECSEQ));
            sql.append(String.format("         from %s ", table));
            sql.append(String.format("         where %s=?", Column.COL_SOSSEQ));
            sql.append(String.format("         and %s=?)", Column.COL_SENDERSEQ));
            
            // Four values are bound because the subquery repeats the SOSSEQ and SENDERSEQ
            // conditions, and they follow placeholder order with the outer query first. For
            // example, if the pair has rows with RECSEQ 1 and 2, the subquery yields 2 and only
            // that row is read.
            c = db.rawQuery(sql.toString(), new String[] { String.valueOf(SosSeq), String.valueOf(SenderSeq), String.valueOf(SosSeq), String.valueOf(SenderSeq) });

            if (c.moveToFirst()) {
            	item = new SOSRcvModel();
                
                item.setSENDERSEQ(c.getString(c.getColumnIndex(Column.COL_SENDERSEQ)));
    			item.setSOSSEQ(c.getString(c.getColumnIndex(Column.COL_SOSSEQ)));
    			item.setRECSEQ(c.getString(c.getColumnIndex(Column.COL_RECSEQ)));
    			item.setSENDERNAME(c.getString(c.getColumnIndex(Column.COL_SENDERNAME)));
    			item.setSENDDATE(c.getString(c.getColumnIndex(Column.COL_SENDDATE)));
    			item.setSENDPLACE(c.getString(c.getColumnIndex(Column.COL_SENDPLACE)));
    			item.setRECEIVEDATE(c.getString(c.getColumnIndex(Column.COL_RECEIVEDATE)));
    			item.setLATITUDE(c.getString(c.getColumnIndex(Column.COL_LATITUDE)));
    			item.setLONGITUDE(c.getString(c.getColumnIndex(Column.COL_LONGITUDE)));
    			item.setMSGBODY(c.getString(c.getColumnIndex(Column.COL_MSGBODY)));
    			item.setACTIVEYN(c.getString(c.getColumnIndex(Column.COL_ACTIVEYN)));
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(c, db, wsdb);
        }
        return item;
    }

    /**
     * Only tests whether a row with the item's three keys exists. Selecting a single column is
     * enough because nothing is read from the cursor.
     */
    public static boolean isExist(SOSRcvModel item) throws Exception{
    	boolean result = false;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer sql = new StringBuffer();
            sql.append(" select ");
            sql.append( Column.COL_SOSSEQ);
            sql.append(" from ");
            sql.append(table);
            sql.append(" where ");
            sql.append(String.format("%s=?", Column.COL_SOSSEQ));
            sql.append(String.format(" AND %s=?", Column.COL_SENDERSEQ));
            sql.append(String.format(" AND %s=?", Column.COL_RECSEQ));

            c = db.rawQuery(sql.toString(), new String[] { String.valueOf(item.getSOSSEQ()), String.valueOf(item.getSENDERSEQ()), String.valueOf(item.getRECSEQ()) });

            if (c.moveToFirst()) {

                result = true;
            }else{
            	result = false;
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(c, db, wsdb);
        }
		
		return result;
    }
    
    /**
     * Sets ACTIVEYN on every receive row of the sender's SOS at once, not just the latest. Both
     * list queries filter on ACTIVEYN, so they see the whole pair switched together. Matching no
     * rows is not an error, and the update count is discarded.
     */
    public static void updateSosActive(String SosSeq,String SenderSeq, String ActiveYn) throws Exception {


        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Column.COL_ACTIVEYN, ActiveYn);

            String whereCause = Column.COL_SOSSEQ + "=? AND " + Column.COL_SENDERSEQ + "=?";
            db.update(table, values, whereCause, new String[] { SosSeq, SenderSeq });

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
        	WSModel.Close(null, db, wsdb);
        }
    }
	
	/**
	 * Maps each column name to the field's current value, nulls included. A new map is built on
	 * every call, so changing it does not touch this object.
	 */
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		
		hm.put(Column.COL_SENDERSEQ, SENDERSEQ);
		hm.put(Column.COL_SOSSEQ, SOSSEQ);
		hm.put(Column.COL_RECSEQ, RECSEQ);
		hm.put(Column.COL_SENDERNAME, SENDERNAME);
		hm.put(Column.COL_SENDDATE, SENDDATE);
		hm.put(Column.COL_SENDPLACE, SENDPLACE);
		hm.put(Column.COL_RECEIVEDATE, RECEIVEDATE);
		hm.put(Column.COL_LATITUDE, LATITUDE);
		hm.put(Column.COL_LONGITUDE, LONGITUDE);
		hm.put(Column.COL_MSGBODY, MSGBODY);
		hm.put(Column.COL_ACTIVEYN, ACTIVEYN);
		
		return hm;
	}
	
	/**
	 * Plain accessors; the query methods fill each new instance through these setters.
	 */
	public String getSENDERSEQ() {
		return SENDERSEQ;
	}

	public void setSENDERSEQ(String sENDERSEQ) {
		SENDERSEQ = sENDERSEQ;
	}

	public String getSOSSEQ() {
		return SOSSEQ;
	}

	public void setSOSSEQ(String sOSSEQ) {
		SOSSEQ = sOSSEQ;
	}

	public String getRECSEQ() {
		return RECSEQ;
	}

	public void setRECSEQ(String rECSEQ) {
		RECSEQ = rECSEQ;
	}

	public String getSENDERNAME() {
		return SENDERNAME;
	}

	public void setSENDERNAME(String sENDERNAME) {
		SENDERNAME = sENDERNAME;
	}

	public String getSENDDATE() {
		return SENDDATE;
	}

	public void setSENDDATE(String sENDDATE) {
		SENDDATE = sENDDATE;
	}

	public String getSENDPLACE() {
		return SENDPLACE;
	}

	public void setSENDPLACE(String sENDPLACE) {
		SENDPLACE = sENDPLACE;
	}

	public String getRECEIVEDATE() {
		return RECEIVEDATE;
	}

	public void setRECEIVEDATE(String rECEIVEDATE) {
		RECEIVEDATE = rECEIVEDATE;
	}

	public String getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(String lATITUDE) {
		LATITUDE = lATITUDE;
	}

	public String getLONGITUDE() {
		return LONGITUDE;
	}

	public void setLONGITUDE(String lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}

	public String getMSGBODY() {
		return MSGBODY;
	}

	public void setMSGBODY(String mSGBODY) {
		MSGBODY = mSGBODY;
	}

	public String getACTIVEYN() {
		return ACTIVEYN;
	}

	public void setACTIVEYN(String aCTIVEYN) {
		ACTIVEYN = aCTIVEYN;
	}

}
