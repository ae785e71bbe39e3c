/*
 * Reads and writes the local SQLite tables for chat rooms. Rooms live in MMSC_WITHTALK_ROOM, their
 * members in MMSC_WITHTALK_JOIN and each room's last-read marker in MMSC_WITHTALK_LAST_READ, all
 * linked by ROOMSEQ, so creating, renaming or deleting a room touches several tables. Most static
 * methods open their own WSDBHelperProxy, run one query or a few writes, close through
 * WSModel.Close, and wrap any failure in WSException. createRoom, changeName, toggleAlarm and
 * delete also pass the change on to WithTalkRoomAdapterManager. getRoomPic draws a member-photo
 * tile and keeps it in MemoryCache, and an instance holds one room's columns for getRoomDataBySeq
 * and for exception data.
 */
package com.mellevan.withsea.model.withtalkroom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.MemoryCache;
import com.mellevan.withsea.util.WSImageSizer;
import com.mellevan.withsea.util.WSThumbnailUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements WSExceptionData so that a room instance can be attached to a WSException, as
 * getRoomDataBySeq does on failure. getData supplies the values that are reported.
 */
public class WithTalkRoomModel implements WSExceptionData {
	
	/**
	 * Per-context holders that getDataCursor fills, keyed by the Context's toString(). A second
	 * call from the same context replaces the earlier entries in all three maps, and no method in
	 * this class removes or closes them.
	 */
	private static HashMap<String, WSDBHelperProxy> helper = new HashMap<String, WSDBHelperProxy>();
	private static HashMap<String, Cursor> cursor = new HashMap<String, Cursor>();
	private static HashMap<String, SQLiteDatabase> sdb = new HashMap<String, SQLiteDatabase>();
	/**
	 * Room sequence list that makeRoomCache rebuilds. It starts null and is replaced with a new
	 * list on each rebuild. checkRoomSeqInCache queries the database instead of reading this list.
	 */
	private static List<String> roomSeqCache = null; 
	
	/**
	 * Returns a live cursor over the current account's rooms, each joined to its latest non-system
	 * message and ordered by that message's REGDATE, newest first. The helper, the database and
	 * the cursor stay open after return and are recorded in the static maps under ctx.toString(),
	 * so the caller holds an open cursor.
	 */
	public static Cursor getDataCursor(Context ctx, boolean isThread) throws Exception {
		try {
	    	String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
	    	
	    	WSDBHelperProxy wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			helper.put(ctx.toString(), wsdb);
	        SQLiteDatabase db = wsdb.getReadableDatabase();
	        sdb.put(ctx.toString(), db);
	        
	        StringBuffer query = new StringBuffer();
	        query.append(" select ");
	        query.append("  a.* ");
	        query.append("  , b.MSGBODY ");
	        query.append("  , b.MSGSEQ ");
	        query.append("  , b.ISFILE ");
	        query.append("  , b.SENDDATE ");
	        query.append("  , b.MSGTYPE ");
	        // JOINS is a comma-separated list of the nicknames of room members who have a
	        // MMSC_ACCOUNTFRIEND row whose STATUS is not '6'. Members without such a row add
	        // nothing to the list.
	        query.append("  ,( ");
	        query.append("    select ");
	        query.append("     group_concat(NICKNAME,',') ");
	        query.append("    from ");
	        query.append("     MMSC_ACCOUNTFRIEND ");
	        query.append("    where STATUS !='6' AND ");
	        query.append("     FRIENDSEQ in ");
	        query.append("     ( ");
	        query.append(" 	     select ");
	        query.append(" 	 	  TALKERSEQ ");
	        query.append(" 		 from ");
	        query.append(" 		  MMSC_WITHTALK_JOIN ");
	        query.append(" 		 where ");
	        query.append(" 		  ROOMSEQ=a.ROOMSEQ ");
	        query.append(" 	   ) ");
	        query.append("   ) as JOINS ");
	        // JOINCOUNT counts every join row of the room with no friend-status filter, so it can
	        // exceed the number of names in JOINS.
	        query.append("  ,( ");
	        query.append("    select ");
	        query.append("     count(*) ");
	        query.append("    from ");
	        query.append("     MMSC_WITHTALK_JOIN ");
	        query.append("    where ");
	        query.append("     ROOMSEQ=a.ROOMSEQ ");
	        query.append("   ) as JOINCOUNT ");
	        // NOTREADMSGCOUNT counts the room's messages whose ISVIEW is 'N'.
	        query.append("  ,( ");
	        query.append("    select ");
	        query.append("     count(*) ");
	        query.append("    from ");
	        query.append("     MMSC_WITHTALK_MESSAGE ");
	        query.append("    where ");
	        query.append("     ROOMSEQ=a.ROOMSEQ ");
	        query.append("     and ISVIEW='N' ");
	        query.append("   ) as NOTREADMSGCOUNT ");
	        query.append(" from ");
	        query.append("  MMSC_WITHTALK_ROOM a ");
	        // This inner join matches the single latest message with ISSYSTEM='N'. Ties on
	        // SENDDATE go to the higher MSGSEQ. A room with no such message drops out of the
	        // result entirely.
	        query.append("  join MMSC_WITHTALK_MESSAGE b ");
	        query.append(" on ");
	        query.append("  b.MSGSEQ=(select MSGSEQ from MMSC_WITHTALK_MESSAGE where ROOMSEQ=a.ROOMSEQ and (ISSYSTEM ='N') order by SENDDATE desc, MSGSEQ desc limit 1) ");
	        query.append(" where ");
	        // The account seq read from status is appended to the SQL text instead of being bound
	        // as an argument.
	        query.append("  ACCOUNTSEQ=" + accountSeq + " ");
	        query.append(" order by ");
	        query.append("  b.REGDATE desc ");
	        
	        Cursor c = db.rawQuery(query.toString(), null);
	        cursor.put(ctx.toString(), c);
	        
	        return c;
	    } catch (Exception e) {
	    	throw new WSException(e);
	    }
	}
	
	/**
	 * Loads room summaries into WithTalkRoomListModel objects, optionally narrowed to one roomSeq
	 * and to the list type lType. It uses its own connection and closes it in finally, so unlike
	 * getDataCursor the caller gets detached data. An empty list means no room matched, and this
	 * includes rooms that have no non-system message.
	 */
	public static ArrayList<WithTalkRoomListModel> getRoomsForList(String roomSeq, WithTalkRoomAdapterManager.WiTalkRoomListType lType) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<WithTalkRoomListModel> rooms = new ArrayList<WithTalkRoomListModel>();
		
		try {
			String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
	    	wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
	        db = wsdb.getReadableDatabase();
	        
			StringBuffer query = new StringBuffer();
			query.append(" SELECT ");
			query.append("  A.* ");
			query.append("  , B.MSGBODY ");
			query.append("  , B.MSGSEQ ");
			query.append("  , B.ISFILE ");
			query.append("  , B.SENDDATE ");
			query.append("  , B.MSGTYPE ");
            query.append("  , B.REGDATE ");
            // CALLSTATUS and PERSONALSEQ come from the LEFT JOIN on MMSC_CALL_LOG below. They are
            // null for rooms that have no call-log row.
            query.append("  , C.STATUS AS CALLSTATUS ");
            query.append("  , C.PERSONALSEQ AS PERSONALSEQ ");
			query.append("  ,( ");
			query.append("    SELECT ");
			query.append("     GROUP_CONCAT(NICKNAME,',') ");
			query.append("    FROM ");
			query.append("     MMSC_ACCOUNTFRIEND ");
			query.append("    WHERE STATUS !='6' AND ");
			query.append("     FRIENDSEQ IN ");
			query.append("     ( ");
			query.append(" 	     SELECT ");
			query.append(" 	 	  TALKERSEQ ");
			query.append(" 		 FROM ");
			query.append(" 		  MMSC_WITHTALK_JOIN ");
			query.append(" 		 WHERE ");
			query.append(" 		  ROOMSEQ=A.ROOMSEQ ");
			query.append(" 	   ) ");
			query.append("   ) AS JOINS ");
            // JOINSACCOUNT holds every TALKERSEQ in the room, unfiltered. JOINS, by contrast, only
            // holds the nicknames of known friends.
            query.append("  ,( ");
            query.append("    SELECT ");
            query.append("     GROUP_CONCAT(TALKERSEQ,',') ");
            query.append("    FROM ");
            query.append("     MMSC_WITHTALK_JOIN ");
            query.append(" 	  WHERE ");
            query.append(" 	   ROOMSEQ=A.ROOMSEQ ");
            query.append("   ) AS JOINSACCOUNT ");
			query.append("  ,( ");
			query.append("    SELECT ");
			query.append("     COUNT(*) ");
			query.append("    FROM ");
			query.append("     MMSC_WITHTALK_JOIN ");
			query.append("    WHERE ");
			query.append("     ROOMSEQ=A.ROOMSEQ ");
			query.append("   ) AS JOINCOUNT ");
			query.append("  ,( ");
			query.append("    SELECT ");
			query.append("     COUNT(*) ");
			query.append("    FROM ");
			query.append("     MMSC_WITHTALK_MESSAGE ");
			query.append("    WHERE ");
			query.append("     ROOMSEQ=a.ROOMSEQ ");
			query.append("     AND ISVIEW='N' ");
			query.append("   ) AS NOTREADMSGCOUNT ");
			query.append(" FROM ");
			query.append("  MMSC_WITHTALK_ROOM A ");
			query.append("  JOIN MMSC_WITHTALK_MESSAGE B ");
			query.append(" ON ");
			query.append("  B.MSGSEQ=(SELECT MSGSEQ FROM MMSC_WITHTALK_MESSAGE WHERE ROOMSEQ=A.ROOMSEQ AND (ISSYSTEM ='N') ORDER BY SENDDATE DESC, MSGSEQ DESC limit 1) ");
            // The LEFT JOIN keeps rooms that have no call log. A room with several call-log rows
            // is returned once per row.
            query.append("  LEFT JOIN MMSC_CALL_LOG C ");
            query.append(" ON ");
            query.append("  A.ROOMSEQ=C.ROOMSEQ ");
			query.append(" WHERE ");
			// The account filter is appended as literal text, while the optional room filter below
			// is bound through args.
			query.append("  ACCOUNTSEQ=" + accountSeq + " ");
			
			// args stays null when roomSeq is null or empty. rawQuery accepts a null argument
			// array when the SQL has no placeholder.
			String[] args = null;
			if (!StringUtils.isEmpty(roomSeq)) {
				query.append(" AND A.ROOMSEQ = ? ");
				args = new String[] { roomSeq };
			}
			
			// CHAT hides rooms of kind 'C'. CALLING keeps rooms whose call-log STATUS is '1' or
			// '6', and CALLDONE keeps STATUS '3'. Any other type, including ALL as createRoom
			// passes it, adds no filter. The CALLING and CALLDONE conditions test C.STATUS, so
			// rooms with no call-log row never pass them.
			switch (lType) {
			case CHAT:
				query.append(" AND A.ROOMKIND != 'C' ");
				break;
			case CALLING:
				query.append(" AND ( C.STATUS = '1' OR C.STATUS = '6' ) ");
				break;
			case CALLDONE:
				query.append(" AND C.STATUS = '3' ");
				break;
			default:
				break;
			}

			// Unlike getDataCursor, this sorts by the last message's SENDDATE, so the room with
			// the most recent message comes first.
			query.append(" ORDER BY ");
			query.append("  B.SENDDATE DESC ");

			c = db.rawQuery(query.toString(), args);
		    
		    // Each column is read by name through getColumnIndex. Every value is taken as a
		    // string, including the computed counts.
		    if(c.moveToFirst()) {
		    	do {
		    		WithTalkRoomListModel wtrlm = new WithTalkRoomListModel();
		    		wtrlm.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
		    		wtrlm.setCREATEPIK(c.getString(c.getColumnIndex("CREATEPIK")));
		    		wtrlm.setCREATEPLACE(c.getString(c.getColumnIndex("CREATEPLACE")));
		    		wtrlm.setISALARM(c.getString(c.getColumnIndex("ISALARM")));
		    		wtrlm.setISFILE(c.getString(c.getColumnIndex("ISFILE")));
		    		wtrlm.setJOINCOUNT(c.getString(c.getColumnIndex("JOINCOUNT")));
		    		wtrlm.setJOINS(c.getString(c.getColumnIndex("JOINS")));
		    		wtrlm.setJOINSACCOUNT(c.getString(c.getColumnIndex("JOINSACCOUNT")));
		    		wtrlm.setLASTSERVERDATE(c.getString(c.getColumnIndex("LASTSERVERDATE")));
		    		wtrlm.setMSGBODY(c.getString(c.getColumnIndex("MSGBODY")));
		    		wtrlm.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
		    		wtrlm.setMSGTYPE(c.getString(c.getColumnIndex("MSGTYPE")));
		    		wtrlm.setNOTREADMSGCOUNT(c.getString(c.getColumnIndex("NOTREADMSGCOUNT")));
		    		wtrlm.setROOMKIND(c.getString(c.getColumnIndex("ROOMKIND")));
		    		wtrlm.setROOMNAME(c.getString(c.getColumnIndex("ROOMNAME")));
		    		wtrlm.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
		    		wtrlm.setSENDDATE(c.getString(c.getColumnIndex("SENDDATE")));
		    		wtrlm.setSENDROOMSEQ(c.getString(c.getColumnIndex("SENDROOMSEQ")));
                    wtrlm.setREGDATE(c.getString(c.getColumnIndex("REGDATE")));
                    wtrlm.setCALLSTATUS(c.getString(c.getColumnIndex("CALLSTATUS")));
                    wtrlm.setPERSONALSEQ(c.getString(c.getColumnIndex("PERSONALSEQ")));
		    		rooms.add(wtrlm);
		    	} while (c.moveToNext());
	    	}
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			// Close runs on both success and failure. The returned list holds plain strings, so it
			// does not depend on the closed cursor.
			WSModel.Close(c, db, wsdb);
		}
		return rooms;
	}
	
	/**
	 * Reads one room by its seq, together with computed member columns, into a new instance. If no
	 * row matches, the instance keeps its empty-string defaults, and an empty ROOMSEQ is the only
	 * sign of a missing room.
	 */
	public static WithTalkRoomModel getRoomDataBySeq(String seq) throws Exception {
		WithTalkRoomModel roommodel = new WithTalkRoomModel();
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
	        db = wsdb.getReadableDatabase();
	        
	        StringBuffer query = new StringBuffer();
	        query.append("SELECT ");
	        query.append("*");
	        query.append("  ,( ");
	        query.append("    select ");
	        query.append("     group_concat(NICKNAME,',') ");
	        query.append("    from ");
	        query.append("     MMSC_ACCOUNTFRIEND ");
	        query.append("    where STATUS !='6' AND ");
	        query.append("     FRIENDSEQ in ");
	        query.append("     ( ");
	        query.append(" 	     select ");
	        query.append(" 	 	  TALKERSEQ ");
	        query.append(" 		 from ");
	        query.append(" 		  MMSC_WITHTALK_JOIN ");
	        query.append(" 		 where ");
	        query.append(" 		  ROOMSEQ=a.ROOMSEQ ");
	        query.append(" 	   ) ");
	        query.append("   ) as JOINS ");
            query.append("  ,( ");
            query.append("    SELECT ");
            query.append("     GROUP_CONCAT(TALKERSEQ,',') ");
            query.append("    FROM ");
            query.append("     MMSC_WITHTALK_JOIN ");
            query.append(" 	  WHERE ");
            query.append(" 	   ROOMSEQ=A.ROOMSEQ ");
            query.append("   ) AS JOINSACCOUNT ");
	        // This JOINCOUNT counts only members who have a MMSC_ACCOUNTFRIEND row whose STATUS is
	        // not '6'. The count in getRoomsForList has no such filter.
	        query.append("  ,( ");
	        query.append("    select ");
	        query.append("     count(*) ");
	        query.append("    from ");
	        query.append("     MMSC_WITHTALK_JOIN AS WJ");
            query.append("     join MMSC_ACCOUNTFRIEND AS MA ");
            query.append("     ON WJ.TALKERSEQ = MA.FRIENDSEQ ");
	        query.append("    where ");
	        query.append("     WJ.ROOMSEQ=a.ROOMSEQ AND MA.STATUS !='6' ");
	        query.append("   ) as JOINCOUNT ");
		    query.append(" FROM MMSC_WITHTALK_ROOM as a ");
		    query.append(" WHERE ROOMSEQ=?");
		    c = db.rawQuery(query.toString(), new String[] { seq });
		    
	    	if (c.moveToFirst()) {
	    		roommodel.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
	    		roommodel.setCREATEPIK(c.getString(c.getColumnIndex("CREATEPIK")));
	    		roommodel.setCREATEPLACE(c.getString(c.getColumnIndex("CREATEPLACE")));
	    		roommodel.setISALARM(c.getString(c.getColumnIndex("ISALARM")));
	    		roommodel.setLASTSERVERDATE(c.getString(c.getColumnIndex("LASTSERVERDATE")));
	    		roommodel.setROOMKIND(c.getString(c.getColumnIndex("ROOMKIND")));
	    		roommodel.setROOMNAME(c.getString(c.getColumnIndex("ROOMNAME")));
	    		roommodel.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
	    		roommodel.setSENDROOMSEQ(c.getString(c.getColumnIndex("SENDROOMSEQ")));
                
                // An empty or null SENDROOMSEQ falls back to the room's own seq. Callers such as
                // updateRoomSeq therefore always see a send seq once a row was found.
                if (roommodel.getSENDROOMSEQ() == null || roommodel.getSENDROOMSEQ().isEmpty()) {
                    roommodel.setSENDROOMSEQ(roommodel.getROOMSEQ());
                }
                
	    		roommodel.setJOINS(c.getString(c.getColumnIndex("JOINS")));
                roommodel.setJOINSACCOUNT(c.getString(c.getColumnIndex("JOINSACCOUNT")));
	    		// setJOINCOUNT adds one to the value it receives. A query result of 2 is stored as
	    		// "3".
	    		roommodel.setJOINCOUNT(c.getString(c.getColumnIndex("JOINCOUNT")));
	    		roommodel.setPERCENT(c.getString(c.getColumnIndex("PERCENT")));
	    	}
		} catch (Exception e) {
			// On failure, the partly filled model travels with the exception through
			// setExceptionData, and its getData reports what had been read so far.
			throw new WSException(e).setExceptionData(roommodel);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return roommodel;
	}
    
    /**
     * Returns the seq of the friend's personal (kind 'P') room only when the friend appears in
     * exactly one such room. It returns null when there are none or several, and in both cases
     * createRoom goes on to derive a seq.
     */
    public static String getRoomSeq(String friendseq) throws Exception {
        String ret = null;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            
            StringBuffer query = new StringBuffer();
            // The inner query has no GROUP BY, so it collapses to one row. CNT is the number of
            // matching join rows across all 'P' rooms, and SQLite fills ROOMSEQ from one of them.
            // With zero rooms CNT is 0 and the outer filter drops the row.
            query.append("SELECT  ROOMSEQ AS rs ");
            query.append("FROM    (SELECT  A.ROOMSEQ ");
            query.append("                 , COUNT(A.ROOMSEQ) AS CNT ");
            query.append("         FROM    MMSC_WITHTALK_JOIN A ");
            query.append("         JOIN    MMSC_WITHTALK_ROOM B ");
            query.append("         ON      A.ROOMSEQ = B.ROOMSEQ ");
            query.append("         WHERE   A.TALKERSEQ = ? ");
            query.append("         AND     B.ROOMKIND = 'P') ");
            query.append("WHERE   CNT = 1 ");
            
            c = db.rawQuery(query.toString(), new String[] { friendseq });
            
            if (c.moveToFirst())
                ret = c.getString(c.getColumnIndex("rs"));
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        return ret;
    }
	
	/**
	 * Returns the MSGSEQ stored as the room's last-read marker, or null when the room has no
	 * MMSC_WITHTALK_LAST_READ row. createRoom seeds this marker with 0.
	 */
	public static String getMessageLastRead(String roomSeq) throws Exception {
		String ret = null;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append(" SELECT MSGSEQ FROM MMSC_WITHTALK_LAST_READ ");
			query.append(" WHERE ROOMSEQ=? ");
			
			c = db.rawQuery(query.toString(), new String[] { roomSeq });
			
			if (c.moveToFirst())
				ret = c.getString(c.getColumnIndex("MSGSEQ"));
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return ret;
	}
	
	/**
	 * Moves a room from seq eseq to seq cseq. It reads the old row, inserts a copy under cseq,
	 * points the child tables at cseq, and then deletes the old row. All of this runs in one
	 * transaction, so a failure leaves every table on eseq.
	 */
	public static void updateRoomSeq(String eseq, String cseq) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
        	wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            
            // This read runs on its own connection before the transaction starts. getRoomDataBySeq
            // has already replaced an empty SENDROOMSEQ with eseq.
            WithTalkRoomModel wtrm = getRoomDataBySeq(eseq);
            wtrm.setROOMSEQ(cseq);
    		
    		db.beginTransaction();
    		
    		try {
    		    ContentValues values = new ContentValues();
    		    values.put("ROOMSEQ", wtrm.getROOMSEQ());

    		    // A send seq that was empty or equal to the old seq follows the rename, while one
    		    // pointing elsewhere, as set by updateSendRoomSeq, is kept. Example: eseq A,
    		    // SENDROOMSEQ A and cseq B give SENDROOMSEQ B, but SENDROOMSEQ S stays S.
    		    if (wtrm.getSENDROOMSEQ() == null || wtrm.getSENDROOMSEQ().isEmpty() || wtrm.getSENDROOMSEQ().equals(eseq)) {
    		        values.put("SENDROOMSEQ", wtrm.getROOMSEQ());
                } else {
                    values.put("SENDROOMSEQ", wtrm.getSENDROOMSEQ());
                }

				// JOINS, JOINSACCOUNT and JOINCOUNT are computed columns, so they are not copied
				// into the new row.
				values.put("ACCOUNTSEQ", wtrm.getACCOUNTSEQ());
				values.put("ROOMKIND", wtrm.getROOMKIND());
				values.put("CREATEPIK", wtrm.getCREATEPIK());
				values.put("CREATEPLACE", wtrm.getCREATEPLACE());
				values.put("ISALARM", wtrm.getISALARM());
				values.put("LASTSERVERDATE", wtrm.getLASTSERVERDATE());
				values.put("ROOMNAME", wtrm.getROOMNAME());
				values.put("PERCENT", wtrm.getPERCENT());
				db.insert("MMSC_WITHTALK_ROOM", null, values);
				
				values = new ContentValues();
				values.put("ROOMSEQ", cseq);
				String[] earr = { eseq };
				// The same where clause and the same new value are applied to each child table.
				// MMSC_WITHTALK_LAST_READ is moved here too, so the last-read marker survives the
				// rename.
				db.update("MMSC_WITHTALK_FILES", values, "ROOMSEQ=?", earr);
				db.update("MMSC_WITHTALK_MESSAGE_RECEIVER", values, "ROOMSEQ=?", earr);
				db.update("MMSC_WITHTALK_RECEIVE_CHECK_NOTSEND", values, "ROOMSEQ=?", earr);
				db.update("MMSC_WITHTALK_MESSAGE", values, "ROOMSEQ=?", earr);
				db.update("MMSC_WITHTALK_JOIN", values, "ROOMSEQ=?", earr);
				db.update("MMSC_WITHTALK_LAST_READ", values, "ROOMSEQ=?", earr);
				// The old room row is deleted only after its children have moved to cseq, inside
				// the same transaction.
				db.delete("MMSC_WITHTALK_ROOM", "ROOMSEQ=?", earr);
				
				// Without this call, endTransaction in finally rolls back every insert, update and
				// delete above.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				throw new WSException(e);
			}finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Points room eseq's SENDROOMSEQ at sseq and leaves ROOMSEQ unchanged. createRoom uses this to
	 * tie an existing personal room to an incoming seq. Updating a room that does not exist
	 * changes no rows and raises no error.
	 */
	public static void updateSendRoomSeq(String eseq, String sseq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
            wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("SENDROOMSEQ", sseq);

            db.update("MMSC_WITHTALK_ROOM", values, "ROOMSEQ=?", new String[] { eseq });
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
	}
	
	/**
	 * Adds members to an existing room, skipping members already present and the user's own
	 * account. It does nothing when the room row is absent. fList is changed in place: entries
	 * already in the room are removed from the caller's list.
	 */
	public static void addJoiners(List<String> fList, String roomseq) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase wdb = null;
        
        try {
        	wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            wdb = wsdb.getWritableDatabase();
            
            if (!WithTalkRoomModel.isExistRoom(roomseq)) {
            	return;
            }
            
            // Only members that getJoinsList returns are taken out of fList, that is, those with a
            // MMSC_ACCOUNTFRIEND row whose STATUS is not '6'. Each is removed once, so any other
            // copy of a duplicated entry stays in the list.
            List<FriendModel> existFriendList = WithTalkRoomModel.getJoinsList(roomseq);
            for (FriendModel fm : existFriendList) {
             	//기존 친구 목록에 같은게 있으면 빼고 추가한다.
             	if (fList.contains(fm.getFRIENDSEQ())) {
             		fList.remove(fm.getFRIENDSEQ());
             	}
            }

            // Each new member gets ISJOIN 'Y'. The inserts run one by one without a transaction,
            // so a failure midway keeps the rows already written.
            for (String friendseq : fList) {
            	String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            	// The user's own account seq is not stored as a member of the room.
            	if (friendseq.equals(accountseq)) continue;

            	ContentValues members = new ContentValues();
            	members.put("ROOMSEQ", roomseq);
            	members.put("TALKERSEQ", friendseq);
            	members.put("ISJOIN", "Y");
            	wdb.insert("MMSC_WITHTALK_JOIN", null, members);
            }
        } catch (Exception e) {
        	throw new WSException(e);
        } finally {
            WSModel.Close(null, wdb, wsdb);
        }
	}
	
    /**
     * Makes the room's member rows match the server list. Members found only locally are deleted,
     * members found only on the server are inserted, and members on both lists are left untouched.
     * fListServer is changed in place. tempOutList sets ISJOIN on new rows: 'N' if the seq is
     * listed there, otherwise 'Y'.
     */
    public static void refreshJoiners(List<String> fListServer, String roomseq, List<String> tempOutList) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase wdb = null;
        
        try {
            wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            wdb = wsdb.getWritableDatabase();
            
            if (!WithTalkRoomModel.isExistRoom(roomseq)) {
                return;
            }
            
            // The copy keeps the original local set, because the next removeAll turns
            // existFriendList into the local-only members. Example: local [1,2,3] and server
            // [2,3,4] delete [1], and after the second removeAll they insert [4].
            List<String> existFriendList = WithTalkRoomModel.getJoinsSeqList(roomseq);
            List<String> existFriendList2 = new ArrayList<String>(existFriendList);
            
            existFriendList.removeAll(fListServer);
            deleteJoiners(existFriendList, roomseq);
            
            // Subtracting the full local set leaves only the server-only seqs, so members already
            // present keep their current ISJOIN value.
            fListServer.removeAll(existFriendList2);

            for (String friendseq : fListServer) {
                String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

                if (friendseq.equals(accountseq)) continue;

                ContentValues members = new ContentValues();
                members.put("ROOMSEQ", roomseq);
                members.put("TALKERSEQ", friendseq);
                // A member listed in tempOutList is stored as not joined, which hides them from
                // getJoinsListOnlyCurrentJoin but not from getJoinsList.
                String isJoin = tempOutList.contains(friendseq) ? "N" : "Y";
                members.put("ISJOIN", isJoin);
                wdb.insert("MMSC_WITHTALK_JOIN", null, members);
            }
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, wdb, wsdb);
        }
	}
	
	/**
	 * Overload for a single member that puts it in a one-element list. Any failure is wrapped once
	 * more in WSException.
	 */
	public static void deleteJoiners(String friendSeq, String roomseq) throws Exception {
		try {
			List<String> fList = new ArrayList<String>();
			fList.add(friendSeq);
			deleteJoiners(fList, roomseq);
		} catch (Exception e) {
			throw new WSException(e);
		}
		
	}

	/**
	 * Deletes one join row per seq in fList for the room, each as its own statement on one
	 * writable connection. A seq that is not in the room deletes nothing, and an empty list does
	 * nothing.
	 */
	public static void deleteJoiners(List<String> fList, String roomseq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase wdb = null;
		try {
			wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			wdb = wsdb.getWritableDatabase();
			for (String friendseq : fList) {
				wdb.delete("MMSC_WITHTALK_JOIN", "ROOMSEQ=? and TALKERSEQ=?", new String[] { roomseq, friendseq });
			}
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, wdb, wsdb);
		}
	}

	/**
	 * Returns the seq of the room to use for a chat with fList and creates the room when needed.
	 * Being synchronized, concurrent calls run one at a time, so two callers cannot both find a
	 * room missing and insert it twice through this method. First it reuses existroomseq if that
	 * room exists. Then, for kind 'P', it reuses the friend's only personal room. Otherwise it
	 * derives a seq, inserts the room, member and last-read rows, and passes the room to the
	 * adapter.
	 */
	public static synchronized String createRoom(String aseq, List<String> fList, String existroomseq, String roomKind, String join) throws WSException {
		String roomseq = existroomseq;
		try {
	        WSDBHelperProxy wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			SQLiteDatabase wdb = wsdb.getWritableDatabase();
	        // The readable handle is requested but not kept, and every write goes through wdb.
	        wsdb.getReadableDatabase();
	       
	        if (existroomseq != null) {
	        	// checkRoomSeqInCache runs a count query through isExistRoom, so this check
	        	// reflects the database at this moment.
	        	boolean isExistRoom = WithTalkRoomModel.checkRoomSeqInCache(existroomseq);
	        	
	        	if (isExistRoom) return existroomseq;
	        	
	            // For a personal room, fList.get(0) is the other member. If that friend has
	            // exactly one personal room, its SENDROOMSEQ is set to existroomseq and that room
	            // is returned instead of creating a new one.
	            if (roomKind.equals("P")) {
		        	String oneroom = WithTalkRoomModel.getRoomSeq(fList.get(0));
		        	if (oneroom != null) {
	                    WithTalkRoomModel.updateSendRoomSeq(oneroom, existroomseq);
		        		return oneroom;
		        	}
		        }
	        }
	        
	        String createpik = WSUtil.getStatus(WSStatusTypeEnum.pik);
        	String createplace = WSUtil.getStatus(WSStatusTypeEnum.place);
	        String lastserverdate = "";
        
	        // A null join means that members are stored with ISJOIN 'Y'.
	        if (join == null) {
	        	join = "Y";
	        }
        
	        // A personal room's seq depends only on the two account seqs, so both users derive the
	        // same value. When existroomseq was given but not found, it is replaced here by the
	        // derived seq.
	        if (roomKind.equals("P")) {
	        	String fseq = fList.get(0);
	            // pad is twice the length of the longer seq. For aseq "123" and fseq "45", pad = 3
	            // + 2 + 1 = 6.
	            int pad = aseq.length() + fseq.length() + Math.abs(aseq.length() - fseq.length());
	        	String roomseq1;
	        	// The numeric comparison puts the smaller seq first. With 123 and 45, fseq is
	        	// smaller, so roomseq1 = "45123", and leftPad turns it into "045123". parseInt
	        	// throws for non-numeric seqs or for values beyond the int range, and that ends in
	        	// WSException.
	        	if (Integer.parseInt(fseq) > Integer.parseInt(aseq)) {
	        		roomseq1 = aseq + fseq;
	        	} else {
	        		roomseq1 = fseq + aseq;
	        	}
                roomseq = StringUtils.leftPad(roomseq1 , pad, "0");
	        } else {
	        	// Other kinds reuse existroomseq when one was passed. Otherwise the seq is aseq
	        	// followed by the current time in milliseconds.
	        	if (existroomseq == null) roomseq = aseq + (new Date()).getTime();
	        }
	        
            // SENDROOMSEQ starts equal to ROOMSEQ and LASTSERVERDATE starts as an empty string.
            // The room, member and last-read inserts below run without a transaction, so if a
            // later insert fails, the earlier rows stay and the exception reaches the caller.
            ContentValues values = new ContentValues();
            values.put("ROOMSEQ", roomseq);
            values.put("SENDROOMSEQ", roomseq);
            values.put("ACCOUNTSEQ", aseq);
            values.put("ROOMKIND", roomKind);
            values.put("CREATEPIK", createpik);
            values.put("CREATEPLACE", createplace);
            values.put("ISALARM", "Y");
            values.put("LASTSERVERDATE", lastserverdate);
            wdb.insert("MMSC_WITHTALK_ROOM", null, values);
       	
            // Every fList entry becomes a member row with the same ISJOIN value. The own account
            // is not filtered out here the way addJoiners does it.
            for (String friendseq : fList) {
            	ContentValues members = new ContentValues();
            	members.put("ROOMSEQ", roomseq);
            	members.put("TALKERSEQ", friendseq);
            	members.put("ISJOIN", join);
            	wdb.insert("MMSC_WITHTALK_JOIN", null, members);
            }
        
            // The last-read marker starts at 0, so getMessageLastRead has a row for the new room.
            ContentValues lastReadMsg = new ContentValues();
            lastReadMsg.put("ROOMSEQ", roomseq);
            lastReadMsg.put("MSGSEQ", 0);
            wdb.insert("MMSC_WITHTALK_LAST_READ", null, lastReadMsg);
            
            // The room is reloaded through getRoomsForList, which inner-joins the latest
            // non-system message. A room with no such message yields an empty list, and then the
            // adapter is not updated here.
            ArrayList<WithTalkRoomListModel> list = getRoomsForList(roomseq, WithTalkRoomAdapterManager.WiTalkRoomListType.ALL);
            
            if (list.size() > 0) {
	            WithTalkRoomListModel wtrlm = list.get(0);
	            
	            // Rooms of kind 'C' go to the CALLING list and every other kind goes to CHAT.
	            if (roomKind.equals("C")) {
	            	WithTalkRoomAdapterManager.getInstance().insert(wtrlm, WithTalkRoomAdapterManager.WiTalkRoomListType.CALLING);
	            } else {
	            	WithTalkRoomAdapterManager.getInstance().insert(wtrlm, WithTalkRoomAdapterManager.WiTalkRoomListType.CHAT);
	            }
            }
		} catch (Exception e) {
			throw new WSException(e);
		}
		
		return roomseq;
	}
	
	/**
	 * Updates ROOMNAME with bound values and then asks the adapter manager to refresh its entry
	 * for rseq. The refresh runs even when no row had that seq.
	 */
	public static void changeName(String rseq, String name) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            StringBuffer query = new StringBuffer();
            query.append("update MMSC_WITHTALK_ROOM set ROOMNAME=?");
            query.append(" where ROOMSEQ=?");
            
            db.execSQL(query.toString(), new Object[] { name, rseq });
            WithTalkRoomAdapterManager.getInstance().update(rseq);
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	public static void toggleAlarm(String rseq) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            StringBuffer query = new StringBuffer();
            query.append("update MMSC_WITHTALK_ROOM set ISALARM=");
            // The CASE turns 'Y' into 'N' and anything else, including null or empty, into 'Y'. A
            // second call restores the first value only when that value was 'Y' or 'N'.
            query.append("case when ISALARM='Y' then 'N' else 'Y' end");
            query.append(" where ROOMSEQ=?");
            
            db.execSQL(query.toString(), new Object[] { rseq });
            WithTalkRoomAdapterManager.getInstance().update(rseq);
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Removes a room's files from storage, then its rows from the child tables, then the room row,
	 * and finally drops it from the adapter. The deletes run as separate statements without a
	 * transaction. MMSC_WITHTALK_LAST_READ is not cleared here; deleteMessageLastRead does that.
	 */
	public static void delete(String rseq) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            String[] rarr = { rseq };
            // Physical files are removed before any row, so if that step throws, no table row has
            // been deleted yet.
            WithTalkFileModel.deletePhysicalFileByRoomSeq(rseq);
            db.delete("MMSC_WITHTALK_FILES", "ROOMSEQ=?", rarr);
            db.delete("MMSC_WITHTALK_MESSAGE_RECEIVER", "ROOMSEQ=?", rarr);
            db.delete("MMSC_WITHTALK_RECEIVE_CHECK_NOTSEND", "ROOMSEQ=?", rarr);
            db.delete("MMSC_WITHTALK_MESSAGE", "ROOMSEQ=?", rarr);
            db.delete("MMSC_WITHTALK_JOIN", "ROOMSEQ=?", rarr);
            db.delete("MMSC_WITHTALK_ROOM", "ROOMSEQ=?", rarr);
            
            WithTalkRoomListModel wtrlm = new WithTalkRoomListModel();
            wtrlm.setROOMSEQ(rseq);
            WithTalkRoomAdapterManager.getInstance().delete(rseq);
            
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * True when at least one MMSC_WITHTALK_ROOM row has this seq.
	 */
	public static boolean isExistRoom(String roomseq) throws Exception {
		boolean ret = false;
		int retnum = 0;
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
	       
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" count(*) ");
			query.append(" from MMSC_WITHTALK_ROOM ");
			query.append(" where ");
			query.append(" ROOMSEQ=? ");
			
			c = db.rawQuery(query.toString(), new String[] { roomseq });
		    
		    // count(*) always yields exactly one row, so retnum holds the real count, and 0 means
		    // no room.
		    if (c.moveToFirst()) retnum = c.getInt(0);
		    
		    if (retnum != 0) ret = true;
        } catch (Exception e) {
        	throw new WSException(e);
        } finally {
			WSModel.Close(c, db, wsdb);
		}
		return ret;
	}	
	
	/**
	 * True when the room has no message whose MSGTYPE is '00' or '05'. This includes the case
	 * where the room does not exist at all.
	 */
	public static boolean isNotExistMessageRoom(String roomseq) throws Exception {
		boolean ret = false;
		int retnum = 0;
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
	       
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" count(*) ");
			query.append(" from MMSC_WITHTALK_MESSAGE ");
			query.append(" where ");
			query.append(" ROOMSEQ=? AND MSGTYPE IN ('00','05') ");
			
			c = db.rawQuery(query.toString(), new String[] { roomseq });
		    
		    if (c.moveToFirst()) retnum = c.getInt(0);
		    
		    if (retnum == 0) ret = true;
        } catch (Exception e) {
        	throw new WSException(e);
        } finally {
			WSModel.Close(c, db, wsdb);
		}
		return ret;
	}	
	
	/**
	 * Returns the room's members who are known friends with a STATUS other than '6', sorted by
	 * nickname. Each member is expanded through FriendModel.getFriendDataBySeq, so one extra
	 * lookup runs per member while this cursor is open. On success the result is an empty list,
	 * never null, when nobody matches.
	 */
	public static List<FriendModel> getJoinsList(String roomseq) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        List<FriendModel> result = null;
        Cursor c = null;
        
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
	        
			result = new ArrayList<FriendModel>();
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" TALKERSEQ ");
			query.append(" from MMSC_WITHTALK_JOIN A");
            query.append(" join MMSC_ACCOUNTFRIEND B");
            query.append(" ON A.TALKERSEQ = B.FRIENDSEQ ");
			query.append(" where ");
			query.append(" A.ROOMSEQ=? AND B.STATUS !='6' ");
			query.append("ORDER BY B.NICKNAME ASC");
			
			c = db.rawQuery(query.toString(), new String[] { roomseq });
		    
		    if (c.moveToFirst()) {
		    	do {
		    		String friendseq = c.getString(0);
		    		// Only the seq is read from this cursor. All other friend data comes from the
		    		// per-member lookup.
		    		FriendModel friendModel = FriendModel.getFriendDataBySeq(friendseq);
		    		result.add(friendModel);
		    	} while(c.moveToNext());	
		    }
        } catch (Exception e) {
        	throw new WSException(e);
        } finally {
			WSModel.Close(c, db, wsdb);
		}
		return result;
	}
	
	/**
	 * Works like getJoinsList but also requires ISJOIN='Y', so members stored with 'N' by
	 * refreshJoiners or createRoom are left out.
	 */
	public static List<FriendModel> getJoinsListOnlyCurrentJoin(String roomseq) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        List<FriendModel> result = null;
        Cursor c = null;
        
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
	        
			result = new ArrayList<FriendModel>();
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" TALKERSEQ ");
			query.append(" from MMSC_WITHTALK_JOIN A");
            query.append(" join MMSC_ACCOUNTFRIEND B");
            query.append(" ON A.TALKERSEQ = B.FRIENDSEQ ");
			query.append(" where ");
			query.append(" A.ROOMSEQ=? AND ISJOIN='Y' AND B.STATUS !='6' ");
			query.append("ORDER BY B.NICKNAME ASC");
			
			c = db.rawQuery(query.toString(), new String[] { roomseq });
		    
		    if (c.moveToFirst()) {
		    	do {
		    		String friendseq = c.getString(0);
		    		FriendModel friendModel = FriendModel.getFriendDataBySeq(friendseq);
		    		result.add(friendModel);
		    	} while(c.moveToNext());	
		    }
        } catch (Exception e) {
        	throw new WSException(e);
        } finally {
			WSModel.Close(c, db, wsdb);
		}
		return result;
	}
	
	/**
	 * Pairs each room member who is a known friend with a STATUS other than '6' with that member's
	 * ISJOIN flag.
	 */
	public static List<GroupRoomJoinerModel> getInJoinerList(String roomseq) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        List<GroupRoomJoinerModel> result = null;
        Cursor c = null;
        
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
	        
			result = new ArrayList<GroupRoomJoinerModel>();
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" TALKERSEQ, ISJOIN ");
			query.append(" from MMSC_WITHTALK_JOIN A");
            query.append(" join MMSC_ACCOUNTFRIEND B");
            query.append(" ON A.TALKERSEQ = B.FRIENDSEQ ");
			query.append(" where ");
			query.append(" A.ROOMSEQ=? AND B.STATUS !='6'");
			// Sorting ISJOIN in descending order puts the 'Y' rows before the 'N' rows, and
			// nickname orders the members within each group.
			query.append("ORDER BY A.ISJOIN DESC, B.NICKNAME ASC");
			
			c = db.rawQuery(query.toString(), new String[] { roomseq });
		    
		    if (c.moveToFirst()) {
		    	do {
		    		String friendseq = c.getString(c.getColumnIndex("TALKERSEQ"));
		    		// Only the exact string 'Y' counts as joined, and any other value gives false.
		    		boolean isJoin = c.getString(c.getColumnIndex("ISJOIN")).equals("Y") ? true : false;
		    		FriendModel friendModel = FriendModel.getFriendDataBySeq(friendseq);
		    		GroupRoomJoinerModel grjm = new GroupRoomJoinerModel();
		    		grjm.setFm(friendModel);
		    		grjm.setJoin(isJoin);
		    		result.add(grjm);
		    	} while(c.moveToNext());	
		    }
        } catch (Exception e) {
        	throw new WSException(e);
        } finally {
			WSModel.Close(c, db, wsdb);
		}
		return result;
	}
	
	/**
	 * Returns the raw TALKERSEQ values of the room in the database's order, with no friend join
	 * and no status filter. refreshJoiners compares the server list against this full set.
	 */
	public static List<String> getJoinsSeqList(String roomseq) throws Exception {
		List<String> result = new ArrayList<String>();
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
	       
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append(" TALKERSEQ ");
			query.append(" from MMSC_WITHTALK_JOIN ");
			query.append(" where ");
			query.append(" ROOMSEQ=? ");
			
			c = db.rawQuery(query.toString(), new String[] { roomseq });
		    
		    if (c.moveToFirst()) {
		    	do {
		    		String friendseq = c.getString(0);
		    		result.add(friendseq);
		    	} while(c.moveToNext());	
		    }
        } catch (Exception e) {
        	throw new WSException(e);
        } finally {
			WSModel.Close(c, db, wsdb);
		}
		return result;
	}
	
	/**
	 * Loads a member's profile picture and scales it through WSThumbnailUtil with a WSImageSizer.
	 * std is passed into the sizer settings.
	 */
	private static Bitmap getModifiedBitmap(String fseq, int std) throws WSException {
		try {
			Bitmap ori = FriendModel.getProfilePic(fseq);
			Bitmap pic = null;
			WSImageSizer sizer = null;
			// The sizer settings are chosen by whether the picture is taller than wide, wider than
			// tall, or square.
			if (ori.getHeight() > ori.getWidth()) {
				sizer = new WSImageSizer(3, 0, std);
			} else if (ori.getHeight() < ori.getWidth()) {
				sizer = new WSImageSizer(2, std, 0);
			} else {
				sizer = new WSImageSizer(3, std, std);
			}
			
			pic = WSThumbnailUtil.getThumbBitmap(FriendModel.getProfilePic(fseq), sizer);
			
			return pic; 
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Returns the part of pic to draw so that the kept side matches std. If the height exceeds
	 * std, equal strips are cut from top and bottom. Otherwise, if the width exceeds std, they are
	 * cut from left and right. Otherwise the whole picture is kept. When both sides exceed std,
	 * only the height is trimmed.
	 */
	private static Rect getSourceRect(Bitmap pic, int std) throws WSException {
		try {
			Rect rst = new Rect();
			if (pic.getHeight() > std) {
				// Example: a height of 60 with std 40 gives minusVal 10 and keeps rows 10 to 50.
				// Integer division drops an odd remainder, so a height of 61 keeps 41 rows.
				int minusVal = (pic.getHeight() - std) / 2;
				rst.set(0, minusVal, pic.getWidth(), pic.getHeight() - minusVal);
			} else if (pic.getWidth() > std) {
				int minusVal = (pic.getWidth() - std) / 2;
				rst.set(minusVal, 0, pic.getWidth() - minusVal, pic.getHeight());
			} else {
				rst.set(0, 0, pic.getWidth(), pic.getHeight());
			}
			
			return rst;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Rebuilds roomSeqCache with every ROOMSEQ in MMSC_WITHTALK_ROOM. The query text is attached
	 * to the exception when the rebuild fails.
	 */
	public static void makeRoomCache() throws Exception {
		Cursor c = null;
		StringBuffer query = null;
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
		try {
			// The list is replaced before the query runs, so after a failure it holds only the
			// seqs read so far.
			roomSeqCache = new ArrayList<String>();
			
			wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
	       
			query = new StringBuffer();
			query.append(" select ROOMSEQ from ");
			query.append(" MMSC_WITHTALK_ROOM ");
			
			c = db.rawQuery(query.toString(), null);
		    if(c.moveToFirst()) {
		    	do {
		    		roomSeqCache.add(c.getString(c.getColumnIndex("ROOMSEQ")));
		    	} while (c.moveToNext());
		    }
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			if (query != null) data.inputData("query", query.toString());
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
	}
	
	/**
	 * Delegates to isExistRoom and wraps its exception again. roomSeqCache is not read here.
	 */
	public static boolean checkRoomSeqInCache(String rseq) throws WSException {
		try {
			return isExistRoom(rseq);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Builds a square avatar from the pictures of up to four members for the room list. joins is
	 * split on commas, and each part is passed to FriendModel.getProfilePic as a seq.
	 */
	public static Bitmap getRoomPic(String roomseq, String joins) throws Exception {
		try {
			MemoryCache cache = MemoryCache.getMemoryCache();
			// The cache key combines roomseq and joins, so a changed joins string makes a new
			// image under a new key.
			Bitmap bm = cache.get(roomseq + "_" + joins);
			if (bm != null) {
				return bm;
			}
			
			Paint linep = new Paint();
			linep.setColor(Color.rgb(255, 255, 255));
			
			DisplayMetrics dm = WithSeaApp.getContext().getResources().getDisplayMetrics();
			
			// Sizes are converted from dp to pixels: 40dp for the tile, 20dp for a half, and 1dp
			// for half of a divider's width. At density 2 these give 80, 40 and 2 pixels, and the
			// int cast drops any fraction.
			int length = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
			int sLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
			int pLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
			int lineLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
			
			Rect rst = new Rect();
			rst.set(pLength, 0, pLength * 3, length); 
			
			String[] joinList = joins.split(",");
			
            // RGB_565 has no alpha channel, so the canvas is filled white first, and white bars
            // serve as dividers.
            Bitmap bitmap = Bitmap.createBitmap(length, length, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            
            int idx = 0;
            int joinsCount = joinList.length;
            
            // Layout by member count: one member fills the tile, and two split it into left and
            // right halves. Three put one member in the left half and two stacked quarters on the
            // right, while four or more fill four quarters. getModifiedBitmap receives the plain
            // numbers 40 or 20, while getSourceRect and dst use the pixel sizes.
            for (String fseq : joinList) {
            	if (joinsCount == 1) {
                	Bitmap pic = getModifiedBitmap(fseq, 40);
                	Rect dst = new Rect();
                	dst.set(0, 0, length, length);
                	Rect rst1 = getSourceRect(pic, length);
                	canvas.drawBitmap(pic, rst1, dst, null);
            	} else if (joinsCount == 2) {
            		Bitmap pic = getModifiedBitmap(fseq, 40);
            		Rect dst = new Rect();
                	if (idx == 0) {
                		dst.set(0, 0, sLength, length);
                    	Rect rst1 = getSourceRect(pic, length);
                    	// The source is narrowed by sLength/2 on each side so that a full-tile
                    	// crop fits a half-width slot. At density 2 this takes 20 pixels off the
                    	// left and the right.
                    	rst1.set(rst1.left + (sLength / 2), rst1.top, rst1.right - (sLength / 2), rst1.bottom);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                	} else if (idx == 1) {
                		dst.set(sLength, 0, length, length);
                    	Rect rst1 = getSourceRect(pic, length);
                    	rst1.set(rst1.left + (sLength / 2), rst1.top, rst1.right - (sLength / 2), rst1.bottom);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                    	
                    	// The vertical divider is drawn only after the second picture, so it lies
                    	// over both halves. It spans sLength plus or minus lineLength.
                    	canvas.drawRect(sLength - lineLength, 0, sLength + lineLength, length, linep);
                	}
                } else if (joinsCount == 3) {
                	Rect dst = new Rect();
                	if (idx == 0) {
                		Bitmap pic = getModifiedBitmap(fseq, 40);
                		dst.set(0, 0, sLength, length);
                    	Rect rst1 = getSourceRect(pic, length);
                    	rst1.set(rst1.left + (sLength / 2), rst1.top, rst1.right - (sLength / 2), rst1.bottom);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                	} else if (idx == 1) {
                		Bitmap pic = getModifiedBitmap(fseq, 20);
                		dst.set(sLength, 0, length, sLength);
                    	Rect rst1 = getSourceRect(pic, sLength);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                	} else if (idx == 2) {
                		Bitmap pic = getModifiedBitmap(fseq, 20);
                		dst.set(sLength, sLength, length, length);
                    	Rect rst1 = getSourceRect(pic, sLength);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                    	// After the third picture come a full-height vertical bar and a horizontal
                    	// bar across the right half only, which separates the two stacked
                    	// quarters.
                    	canvas.drawRect(sLength - lineLength, 0, sLength + lineLength, length, linep);
                    	canvas.drawRect(sLength + lineLength, sLength - lineLength, length, sLength + lineLength, linep);
                	}
                } else {
                	Rect dst = new Rect();
                	if (idx == 0) {
                		Bitmap pic = getModifiedBitmap(fseq, 20);
                		dst.set(0, 0, sLength, sLength);
                    	Rect rst1 = getSourceRect(pic, sLength);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                	} else if (idx == 1) {
                		Bitmap pic = getModifiedBitmap(fseq, 20);
                		dst.set(0, sLength, sLength, length);
                    	Rect rst1 = getSourceRect(pic, sLength);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                	} else if (idx == 2) {
                		Bitmap pic = getModifiedBitmap(fseq, 20);
                		dst.set(sLength, 0, length, sLength);
                    	Rect rst1 = getSourceRect(pic, sLength);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                	} else if  (idx == 3) {
                		Bitmap pic = getModifiedBitmap(fseq, 20);
                		dst.set(sLength, sLength, length, length);
                    	Rect rst1 = getSourceRect(pic, sLength);
                    	canvas.drawBitmap(pic, rst1, dst, null);
                    	
                    	// The fourth picture completes a cross, with one vertical and one
                    	// horizontal bar across the whole tile.
                    	canvas.drawRect(sLength - lineLength, 0, sLength + lineLength, length, linep);
                    	canvas.drawRect(0, sLength - lineLength, length, sLength + lineLength, linep);
                	}
                }
            	
            	idx++;
            	// The loop stops after the fourth member, so further entries in joins never reach
            	// getModifiedBitmap.
            	if (idx == 4) break;
            }
            
            // The bitmap is stored after drawing. A later call with the same roomseq and joins
            // returns it without loading any pictures.
            cache.put(roomseq + "_" + joins, bitmap);
            
   			return bitmap;
		} catch (Exception e) {
			throw new WSException(e);
		} 
	}
	
	/**
	 * Lists the MSGSEQs of the room's file messages with MSGTYPE '05' that have a
	 * MMSC_WITHTALK_FILES row, oldest SENDDATE first. The query text is attached to the exception
	 * on failure.
	 */
	public static ArrayList<String> getRoomImgMsgSeqList(String roomseq) throws Exception {
		Cursor c = null;
		StringBuffer query = null;
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        ArrayList<String> ret = new ArrayList<String>();
		try {
			wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
	       
			query = new StringBuffer();
			
			// When the transmissionQuality status equals "M", files flagged ISSATELLITE='Y' are
			// left out, and a null flag counts as not flagged.
			if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
				 query.append(" SELECT A.MSGSEQ FROM MMSC_WITHTALK_MESSAGE A JOIN MMSC_WITHTALK_FILES B ON A.MSGSEQ = B.MSGSEQ WHERE A.ROOMSEQ=? AND A.ISFILE='Y' AND A.MSGTYPE = '05' AND (B.ISSATELLITE IS NULL OR B.ISSATELLITE != 'Y') ORDER BY SENDDATE ASC");
			} else {
				 query.append(" SELECT A.MSGSEQ FROM MMSC_WITHTALK_MESSAGE A JOIN MMSC_WITHTALK_FILES B ON A.MSGSEQ = B.MSGSEQ WHERE A.ROOMSEQ=? AND A.ISFILE='Y' AND A.MSGTYPE = '05' ORDER BY SENDDATE ASC");
			}
		    
			c = db.rawQuery(query.toString(), new String[] { roomseq });
			
		    if (c.moveToFirst()) {
		    	do {
		    		ret.add(c.getString(c.getColumnIndex("MSGSEQ")));
		    	} while (c.moveToNext());
		    }
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			if (query != null) data.inputData("query", query.toString());
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		
		return ret;
	}
	
	/**
	 * Overwrites the room's last-read MSGSEQ. This is only an update, so a room without a
	 * MMSC_WITHTALK_LAST_READ row gets no marker.
	 */
	public static void updateMessageLastRead(String roomseq, String msgseq) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
	        wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("MSGSEQ", msgseq);
            db.update("MMSC_WITHTALK_LAST_READ", values, "ROOMSEQ=?", new String[] { roomseq });
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Removes the room's last-read row, which delete leaves in place. Afterwards
	 * getMessageLastRead returns null and updateMessageLastRead writes nothing for this room.
	 */
	public static void deleteMessageLastRead(String roomSeq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase wdb = null;
		
		try {
			wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			wdb = wsdb.getWritableDatabase();
			wdb.delete("MMSC_WITHTALK_LAST_READ", "ROOMSEQ=? ", new String[] { roomSeq });
			
		} catch (Exception e) {
        	throw new WSException(e);
        } finally {
			WSModel.Close(null, wdb, wsdb);
        }
	}
	
	/**
	 * Stores percent in the room's PERCENT column as given. getRoomDataBySeq reads that column and
	 * updateRoomSeq copies it.
	 */
	public static void updateUsagePercnet(String roomseq, String percent) throws Exception {
		WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
			wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("PERCENT", percent);
            db.update("MMSC_WITHTALK_ROOM", values, "ROOMSEQ=?", new String[] { roomseq });
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * Returns the comma-separated seqs of rooms of kind 'C' that have no MMSC_CALL_LOG row. They
	 * are found by a LEFT JOIN that keeps only the rows where the call side is null.
	 */
	public static String getNotInCounselRoomSeqs() throws Exception {
        String ret = "";
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            wsdb = new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            
            StringBuffer query = new StringBuffer();
            query.append(" SELECT GROUP_CONCAT(MWR.ROOMSEQ,',') AS ROOMS ");
            query.append(" FROM MMSC_WITHTALK_ROOM AS MWR LEFT JOIN MMSC_CALL_LOG AS MCL ");
            query.append("  ON MWR.ROOMSEQ=MCL.ROOMSEQ");
            query.append(" WHERE MWR.ROOMKIND='C' ");
            query.append("  AND MCL.ROOMSEQ IS NULL ");
            
            c = db.rawQuery(query.toString(), null);
            
            // GROUP_CONCAT over zero rows yields NULL, so when nothing matches the result is null,
            // not the initial empty string.
            if (c.moveToFirst())
                ret = c.getString(c.getColumnIndex("ROOMS"));
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        return ret;
    }
	
	
	/**
	 * These fields hold the MMSC_WITHTALK_ROOM columns plus the computed JOINS, JOINSACCOUNT and
	 * JOINCOUNT that getRoomDataBySeq fills. Each starts as an empty string, so an unread field is
	 * never null until a setter stores null.
	 */
	private String ROOMSEQ = "";
	private String ACCOUNTSEQ = "";
	private String ROOMNAME = "";
	private String ROOMKIND = "";
	private String CREATEPIK = "";
	private String CREATEPLACE = "";
	private String ISALARM = "";
	private String LASTSERVERDATE = "";

	private String JOINS = "";
	private String JOINSACCOUNT = "";
	private String JOINCOUNT = "";
	private String SENDROOMSEQ = "";
	/**
	 * No method in this class fills this field, so it keeps its empty default unless it is set
	 * from outside.
	 */
	private String ISVIDEOTHUMB = "";
	private String PERCENT = "";
	
	/**
	 * @return HashMap 구조의 데이터
	 */
	@Override
	public HashMap<String, String> getData() {
		// Reports ten of the fields. SENDROOMSEQ, JOINSACCOUNT, ISVIDEOTHUMB and PERCENT are not
		// included, and JOINCOUNT appears with the increment from its setter.
		HashMap<String, String> hm = new HashMap<String, String>();
		
		hm.put("ROOMSEQ", ROOMSEQ);
		hm.put("ACCOUNTSEQ", ACCOUNTSEQ);
		hm.put("ROOMNAME", ROOMNAME);
		hm.put("ROOMKIND", ROOMKIND);
		hm.put("CREATEPIK", CREATEPIK);
		hm.put("CREATEPLACE", CREATEPLACE);
		hm.put("ISALARM", ISALARM);
		hm.put("LASTSERVERDATE", LASTSERVERDATE);
		hm.put("JOINS", JOINS);
		hm.put("JOINCOUNT", JOINCOUNT);
	
		return hm;
	}

	public String getROOMSEQ() {
		return ROOMSEQ;
	}

	public void setROOMSEQ(String rOOMSEQ) {
		ROOMSEQ = rOOMSEQ;
	}

	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ) {
		ACCOUNTSEQ = aCCOUNTSEQ;
	}

	public String getROOMNAME() {
		return ROOMNAME;
	}

	public void setROOMNAME(String rOOMNAME) {
		ROOMNAME = rOOMNAME;
	}

	public String getROOMKIND() {
		return ROOMKIND;
	}

	public void setROOMKIND(String rOOMKIND) {
		ROOMKIND = rOOMKIND;
	}

	public String getCREATEPIK() {
		return CREATEPIK;
	}

	public void setCREATEPIK(String cREATEPIK) {
		CREATEPIK = cREATEPIK;
	}

	public String getCREATEPLACE() {
		return CREATEPLACE;
	}

	public void setCREATEPLACE(String cREATEPLACE) {
		CREATEPLACE = cREATEPLACE;
	}

	public String getISALARM() {
		return ISALARM;
	}

	public void setISALARM(String iSALARM) {
		ISALARM = iSALARM;
	}

	public String getLASTSERVERDATE() {
		return LASTSERVERDATE;
	}

	public void setLASTSERVERDATE(String lASTSERVERDATE) {
		LASTSERVERDATE = lASTSERVERDATE;
	}

	public String getJOINS() {
		return JOINS;
	}

	public void setJOINS(String jOINS) {
		JOINS = jOINS;
	}

	public String getSENDROOMSEQ() {
		return SENDROOMSEQ;
	}

	public void setSENDROOMSEQ(String sENDROOMSEQ) {
		SENDROOMSEQ = sENDROOMSEQ;
	}

	public String getJOINCOUNT() {
		return JOINCOUNT;
	}

	public void setJOINCOUNT(String jOINCOUNT) {
		// Stores the given count plus one, so "2" becomes "3". Passing getJOINCOUNT back through
		// this setter adds another one. A null or non-numeric value throws NumberFormatException.
		JOINCOUNT = "" + (Integer.parseInt(jOINCOUNT) + 1);
	}

    public String getJOINSACCOUNT() {
        return JOINSACCOUNT;
    }

    public void setJOINSACCOUNT(String jOINSACCOUNT) {
        JOINSACCOUNT = jOINSACCOUNT;
    }

	public String getISVIDEOTHUMB() {
		return ISVIDEOTHUMB;
	}

	public void setISVIDEOTHUMB(String iSVIDEOTHUMB) {
		ISVIDEOTHUMB = iSVIDEOTHUMB;
	}

	public String getPERCENT() {
		return PERCENT;
	}

	public void setPERCENT(String pERCENT) {
		PERCENT = pERCENT;
	}
}
