/*
 * Stores and reads messages, their receivers, replies and files in the local SQLite database, and
 * keeps an in-memory list in step with each change. The class is both a message record and a set
 * of static data-access methods. Each static method opens its own WSDBHelperProxy and database,
 * runs one query or a short series of writes, and closes everything through WSModel.Close in a
 * finally block. Failures are rethrown as WSException, mostly with the inputs or the query text
 * attached. Methods that change a message also call the matching WithPOPAdapterManager method
 * after the database write, and most reads are limited to the account in WSUtil's accountSeq
 * status.
 */
package com.mellevan.withsea.model.withpop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.MessageModel;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPAdapterManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Each column value is held as a String that starts as "", so a field nobody sets shows up empty
 * in getData. A setter fed from a NULL column stores null instead. JOINER has no default and stays
 * null until setJOINER is called.
 */
public class WithPOPModel extends MessageModel implements WSExceptionData{
    /**
     * Filled only by the list query in getData(int, int, int); insertDatabase writes the current
     * account's seq and ignores this field.
     */
    private String ACCOUNTSEQ = "";    
    private String ROOMSEQ = "";
    private String MSGSEQ = "";
    private String SENDERSEQ = "";
    /**
     * 'N' rows are counted by getNotViewCount, and updateView switches a row to 'Y'.
     */
    private String ISVIEW = "";
    private String MSGBODY = "";
    private String MSGTITLE = "";
    private String SENDDATE = "";
    private String SENDPLACE = "";
    /**
     * setStatus writes this column. getMessagesNotCallback selects rows where it is null, '4' or
     * '5', and getNotResponsdLastMsg selects '1' or '0'.
     */
    private String SENDSTATUS = "";
    private String LATITUDE = "";
    private String LONGITUDE = "";
    private String LOCALSERVERDATE = "";
    /**
     * getModelByMsgSeq sets this to the sender's nickname from the account's friend list.
     * insertDatabase sets it to the current user's name when the current user is the sender.
     */
    private String NAME = "";
    /**
     * Set only by getModelByMsgSeq: the number of receiver rows for this message with
     * ISRECEIVE='Y'.
     */
    private String READCOUNT = "";
    private String JOINCOUNT = "";
    private String FILECOUNT = "";
    private String FILEKEY = "";
    private String REPLYMONTH = "";
    private String WEBWRITE = "";
    /**
     * The sender's nickname in the current account's friend list; null when the sender has no
     * friend row.
     */
    private String FRIENDNAME = "";
    /**
     * Counts filled by the list query. All receiver rows, receivers with ISRECEIVE='Y', and
     * replies with STATUS='1'.
     */
    private String RECEIVERALLCOUNT = "";
    private String RECEIVECOUNT = "";
    private String REPLYCOUNT = "";
    /**
     * Comma-joined FILENUM values of the message's files. group_concat yields NULL when there are
     * no file rows, so this becomes null rather than "".
     */
    private String FILENUMS = "";
    /**
     * These reply fields describe only the newest active reply picked in getData. They are null
     * for a message that has none.
     */
    private String REPLYACCOUNTSEQ = "";
    private String REPLYDATE = "";
    private String REPLYNAME = "";
    private String REPLYBODY = "";
    private String TOPERSONNAMES = "";
    private String FRIENDSTATUS = "";
    private String REPLYFRIENDSTATUS = "";
    private String REPLYRECEIVERSEQ = "";
    
    /**
     * 'Y' when at least one reply to the message has ISVIEW='N', otherwise 'N'.
     */
    private String NEWREPLYYN = "";
    
    /**
     * Receivers given to insertDatabase; it writes one receiver row per entry.
     */
    private List<FriendModel> JOINER;
    
    /**
     * Returns one page of the current account's messages, newest SENDDATE first. Each row carries
     * the latest active reply, the friend status of sender and replier, and several counts. page
     * is 1-based and addCount is added to the offset. Example: page 3, pagesize 20, addCount 2
     * gives OFFSET (3-1)*20+2 = 42, so rows 43 to 62 are returned.
     */
    public static ArrayList<WithPOPModel> getData(int page, int pagesize, int addCount) throws Exception{
        ArrayList<WithPOPModel> data = new ArrayList<WithPOPModel>();
        // Read once, before the database is opened, and bound as the only query parameter.
        String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            StringBuffer query = new StringBuffer();
            query.append(" select ");
            // A.* supplies the stored message columns. The B columns come from the joined reply
            // and are null when the join finds no active reply.
            query.append("  A.*, B.REPLYACCOUNTSEQ, B.REPLYDATE, B.REPLYBODY, C.NICKNAME, B.TOPERSONNAMES ");
            query.append(" ,B.REPLYNAME");
            // Correlated subquery, so the nickname is looked up per message row within the same
            // account.
            query.append("  ,(select NICKNAME ");
            query.append("   from MMSC_ACCOUNTFRIEND ");
            query.append("   where FRIENDSEQ=A.SENDERSEQ and ACCOUNTSEQ=A.ACCOUNTSEQ ");
            query.append("  ) AS FRIENDNAME ");
            // IFNULL turns a missing friend row into '' instead of NULL, so these two fields are
            // never null.
            query.append("  , IFNULL(C.STATUS,'') AS FRIENDSTATUS");
            query.append("  , IFNULL(D.STATUS,'') AS REPLYFRIENDSTATUS");
            query.append("  ,(select count(*) ");
            query.append("   from MMSC_WITHPOP_MESSAGE_RECEIVER ");
            query.append("   where MSGSEQ=A.MSGSEQ ");
            query.append("  ) AS RECEIVERALLCOUNT ");
            query.append("  ,(select count(*) ");
            query.append("   from MMSC_WITHPOP_MESSAGE_RECEIVER ");
            query.append("   where MSGSEQ=A.MSGSEQ and ISRECEIVE='Y'");
            query.append("  ) AS RECEIVECOUNT ");
            query.append("  ,(select count(*) ");
            query.append("   from MMSC_WITHPOP_REPLY ");
            query.append("   where MSGSEQ=A.MSGSEQ AND STATUS='1'");
            query.append("  ) AS REPLYCOUNT ");
            // count(*) always yields one row, so this subquery always produces 'N' or 'Y' and
            // never NULL.
            query.append("  ,(select case when (count(*) = 0) then 'N' else 'Y' end ");
            query.append("   from MMSC_WITHPOP_REPLY ");
            query.append("   where MSGSEQ=A.MSGSEQ AND ISVIEW='N'");
            query.append("  ) AS NEWREPLYYN ");
            // Produces something like "1,2,3" for three file rows.
            query.append("  ,(select group_concat(FILENUM,',') ");
            query.append("   from MMSC_WITHPOP_FILES ");
            query.append("   where MSGSEQ=A.MSGSEQ");
            query.append("  ) AS FILENUMS ");
            query.append(" from ");
            query.append("  MMSC_WITHPOP_MESSAGE AS A ");
            // The join condition names a single REPLYSEQ: the newest reply with STATUS='1'. The
            // reply join therefore adds no extra rows per reply. Messages with no such reply are
            // kept by the left join.
            query.append("  left join MMSC_WITHPOP_REPLY AS B ");
            query.append("  on B.MSGSEQ = A.MSGSEQ and B.REPLYSEQ = ");
            query.append("  	(select REPLYSEQ from MMSC_WITHPOP_REPLY where MSGSEQ=A.MSGSEQ AND STATUS='1' order by REPLYDATE desc limit 1) ");
            query.append("  left join MMSC_ACCOUNTFRIEND AS C "); // 보낸사람 닉네임 확인
            query.append("  ON A.SENDERSEQ = C.FRIENDSEQ and C.ACCOUNTSEQ = A.ACCOUNTSEQ ");
            query.append("  left join MMSC_ACCOUNTFRIEND AS D "); // 답신사람 닉네임 확인
            query.append("  ON B.REPLYACCOUNTSEQ = D.FRIENDSEQ and D.ACCOUNTSEQ = A.ACCOUNTSEQ ");
            query.append(" where ");
            query.append("  A.ACCOUNTSEQ=? ");
            query.append(" order by ");
            query.append("  A.SENDDATE desc ");
            // pagesize and the offset are ints, so they are concatenated straight into the SQL;
            // only accountSeq is bound as a parameter.
            query.append(" LIMIT " + pagesize + " OFFSET " + ((page - 1) * pagesize + addCount));
            // A null accountSeq passes through String.valueOf as the text "null", which matches no
            // account.
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(accountSeq)});
            // No rows leaves the list empty, and the empty list is returned.
            if(c.moveToFirst()){
                do{
                    WithPOPModel wpm = new WithPOPModel();
                    // Columns are looked up by name. LATITUDE, LONGITUDE and several other fields
                    // are not read here and keep their "" defaults.
                    wpm.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
                    wpm.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
                    wpm.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
                    wpm.setISVIEW(c.getString(c.getColumnIndex("ISVIEW")));
                    wpm.setMSGBODY(c.getString(c.getColumnIndex("MSGBODY")));
                    wpm.setMSGTITLE(c.getString(c.getColumnIndex("MSGTITLE")));
                    wpm.setSENDDATE(c.getString(c.getColumnIndex("SENDDATE")));
                    wpm.setSENDPLACE(c.getString(c.getColumnIndex("SENDPLACE")));
                    wpm.setSENDERSEQ(c.getString(c.getColumnIndex("SENDERSEQ")));
                    wpm.setFILECOUNT(c.getString(c.getColumnIndex("FILECOUNT")));
                    wpm.setFILECOUNT(c.getString(c.getColumnIndex("FILECOUNT")));
                    wpm.setWEBWRITE(c.getString(c.getColumnIndex("WEBWRITE")));
                    wpm.setFRIENDNAME(c.getString(c.getColumnIndex("FRIENDNAME")));
                    wpm.setRECEIVERALLCOUNT(c.getString(c.getColumnIndex("RECEIVERALLCOUNT")));
                    wpm.setRECEIVECOUNT(c.getString(c.getColumnIndex("RECEIVECOUNT")));
                    wpm.setREPLYCOUNT(c.getString(c.getColumnIndex("REPLYCOUNT")));
                    wpm.setFILENUMS(c.getString(c.getColumnIndex("FILENUMS")));
                    wpm.setREPLYACCOUNTSEQ(c.getString(c.getColumnIndex("REPLYACCOUNTSEQ")));
                    wpm.setREPLYDATE(c.getString(c.getColumnIndex("REPLYDATE")));
                    wpm.setREPLYNAME(c.getString(c.getColumnIndex("REPLYNAME")));
                    wpm.setREPLYBODY(c.getString(c.getColumnIndex("REPLYBODY")));
                    wpm.setFRIENDSTATUS(c.getString(c.getColumnIndex("FRIENDSTATUS")));
                    wpm.setREPLYFRIENDSTATUS(c.getString(c.getColumnIndex("REPLYFRIENDSTATUS")));
                    wpm.setSENDSTATUS(c.getString(c.getColumnIndex("SENDSTATUS")));
                    wpm.setTOPERSONNAMES(c.getString(c.getColumnIndex("TOPERSONNAMES")));
                    wpm.setREPLYRECEIVERSEQ(c.getString(c.getColumnIndex("REPLYRECEIVERSEQ")));
                    wpm.setNEWREPLYYN(c.getString(c.getColumnIndex("NEWREPLYYN")));
                    // Rows are added in cursor order, so the list keeps the SENDDATE descending
                    // order.
                    data.add(wpm);
               }while (c.moveToNext());
            }            
        }catch(Exception e){
            // Any failure discards the partial list and surfaces as a WSException.
            throw new WSException(e);
        }finally{
            // Runs on success and failure, so cursor, database and helper are closed even when the
            // query throws.
            WSModel.Close(c, db, wsdb);
        }
        return data;
    }
    
    /**
     * Inserts a new message for the current account and one not-yet-received receiver row per
     * joiner. It then fills the display fields and hands the object to WithPOPAdapterManager. It
     * is synchronized on the class, so it never runs at the same time as another insertDatabase or
     * getModelByMsgSeq call. It returns the same object with MSGSEQ set.
     */
    public static synchronized WithPOPModel insertDatabase(WithPOPModel wpm) throws Exception{
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getWritableDatabase();
            
            ContentValues values = new ContentValues();
            String msgseq = wpm.getMSGSEQ();
            String accountSeq     = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            
            // With no seq supplied, one is built from the current time in milliseconds and the
            // account seq. Example: time 12345 and account 7 give "12345_7".
            if(msgseq == null || msgseq.isEmpty()) {
                msgseq = (new Date()).getTime() + "_" + accountSeq;
            }
            values.put("msgseq",msgseq); 
            values.put("roomseq",wpm.getROOMSEQ());
            // Always the current account, whatever the model's own ACCOUNTSEQ holds.
            values.put("accountseq",accountSeq);
            values.put("senderseq",wpm.getSENDERSEQ());
            values.put("isview",wpm.getISVIEW());
            values.put("msgbody",wpm.getMSGBODY());
            values.put("msgtitle",wpm.getMSGTITLE());
            values.put("senddate",wpm.getSENDDATE());
            values.put("sendplace",wpm.getSENDPLACE());
            values.put("filecount",wpm.getFILECOUNT());
            values.put("sendstatus",wpm.getSENDSTATUS());
            values.put("latitude",wpm.getLATITUDE());
            values.put("longitude",wpm.getLONGITUDE());
            values.put("localserverdate",wpm.getLOCALSERVERDATE());
            values.put("webwrite",wpm.getWEBWRITE());
            values.put("replymonth",wpm.getREPLYMONTH());
            values.put("filekey",wpm.getFILEKEY());
            values.put("REPLYRECEIVERSEQ",wpm.getREPLYRECEIVERSEQ());
            // insertOrThrow throws on failure instead of returning -1. A failed message insert
            // therefore jumps to the catch block before any receiver rows are written.
            db.insertOrThrow("MMSC_WITHPOP_MESSAGE", null, values);
            // Set only after the row exists, so the caller sees the key that was actually stored.
            wpm.setMSGSEQ(msgseq);
            
            // accountSeq must be non-null here. A null status value throws NullPointerException,
            // which the catch block wraps.
            if(!accountSeq.equals(wpm.getSENDERSEQ()))
            {
                FriendModel fm = FriendModel.getFriendDataBySeq(wpm.getSENDERSEQ());
                // With no friend found, FRIENDNAME keeps whatever value it already had.
                if(fm!=null) wpm.setFRIENDNAME(fm.getNICKNAME());
            }
            else
                wpm.setNAME(WSUtil.getStatus(WSStatusTypeEnum.name));
            // JOINER must be set before calling this method. A null list throws
            // NullPointerException on iteration, after the message row has already been inserted.
            List<FriendModel> flist = wpm.getJOINERLIST();
            for (FriendModel fm : flist) {
                values = new ContentValues();
                values.put("roomseq",wpm.getROOMSEQ());
                values.put("msgseq",msgseq);
                values.put("ISRECEIVE","N");
                values.put("receiverseq",fm.getFRIENDSEQ());
                // Unlike the message insert, insert returns -1 on failure instead of throwing, so
                // the loop goes on to the next joiner. The writes are not wrapped in a
                // transaction, so rows already written stay in place if a later step fails.
                db.insert("MMSC_WITHPOP_MESSAGE_RECEIVER", null, values);
            }
            // Matches the count(*) that getData computes, as long as every receiver insert
            // succeeded. Example: 3 joiners give "3".
            wpm.setRECEIVERALLCOUNT(""+flist.size());
            
            // Called last, so the in-memory list only receives a message whose row and display
            // fields are already filled.
            WithPOPAdapterManager.getInstance().insert(wpm);
        }catch(Exception e){
            // The model itself is attached, since it implements WSExceptionData through getData().
            throw new WSException(e).setExceptionData(wpm);
        }finally{
            WSModel.Close(null, db, wsdb);
        }
        return wpm;
    }
    
    /**
     * Counts receiver rows for the message with ISRECEIVE='Y', which updateCBResponse sets.
     * Returns 0 when there are none.
     */
    public static int getReceiverCount(String msgseq) throws Exception{
        int retnum = 0;
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
        // Built outside the try so the catch block can attach whatever query text exists at the
        // time of failure.
        StringBuffer query           = new StringBuffer();
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            query.append("SELECT COUNT(*) FROM MMSC_WITHPOP_MESSAGE_RECEIVER");
            query.append(" WHERE MSGSEQ =? AND ISRECEIVE ='Y' ");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});
            if(c.moveToFirst())
                retnum = c.getInt(0);
        }catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        return retnum;
    }    
    
    /**
     * Counts every receiver row for the message whatever its ISRECEIVE value. It is therefore
     * never smaller than getReceiverCount for the same seq.
     */
    public static int getSenderCount(String msgseq) throws Exception{
        int retnum = 0;
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
        StringBuffer query           = new StringBuffer();
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            query.append("SELECT COUNT(*) FROM MMSC_WITHPOP_MESSAGE_RECEIVER");
            query.append(" WHERE MSGSEQ =?");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});
            if(c.moveToFirst())
                retnum = c.getInt(0);
        }catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        return retnum;
    }    
    
    /**
     * True when a message row with this seq has WEBWRITE='Y'. It checks every account, because
     * there is no account filter.
     */
    public static boolean hasWebMessage(String msgseq) throws Exception{
        int retnum = 0;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            StringBuffer query            = new StringBuffer();
            query.append(" select ");
            query.append(" count(*) ");
            query.append(" from MMSC_WITHPOP_MESSAGE ");
            query.append(" where ");
            query.append(" MSGSEQ=? and WEBWRITE ='Y' ");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});
            if(c.moveToFirst()){
                retnum = c.getInt(0);
            }
        }catch(Exception e){
            throw new WSException(e);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        // count(*) always yields one row, so retnum holds the real count. Example: a count of 1
        // returns true.
        return retnum == 0 ? false : true;
    }
    
    /**
     * Number of stored message rows for the current account, using the same account filter as the
     * paged list query.
     */
    public static int getMessageCount() throws Exception{
        int retnum = 0;
        String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
        StringBuffer query           = new StringBuffer();
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            query.append("SELECT COUNT(*) FROM MMSC_WITHPOP_MESSAGE");
            query.append(" WHERE ACCOUNTSEQ =?");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(accountSeq)});
            if(c.moveToFirst())
                retnum = c.getInt(0);
        }catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        return retnum;
    }
    
    /**
     * Lists a room's joiners as "seq\nname\nid" strings, so callers split each entry on newlines.
     * A joiner without a MMSC_FRIENDS row has null name and id, and string concatenation turns
     * them into "null". Example: seq 5 gives "5\nnull\nnull".
     */
    public static List<String> getJoinsWithName(String roomseq) throws Exception{
        List<String> list = new ArrayList<String>();
            
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
        // Starts as "" so the catch block always has a value to attach.
        String query                 = "";
        try{
            query = "select A.TALKERSEQ, B.NAME, B.ID from MMSC_WITHPOP_JOIN as A " +
                    "left join MMSC_FRIENDS as B on A.TALKERSEQ=B.FRIENDSEQ " +
                    "where ROOMSEQ=?";
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);

            db   = wsdb.getReadableDatabase();
            
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if(c.moveToFirst()){
                do{
                    String seq = c.getString(0);
                    String name = c.getString(1);
                    String id = c.getString(2);
                    String sum = seq + "\n" + name + "\n" + id;
                    list.add(sum);
                }while (c.moveToNext());
            }           
        }catch(Exception e){
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query);
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(c, db, wsdb); 
        }
        return list;
    }
    
    /**
     * Returns MSGSEQ values from the room's receiver rows that are still ISRECEIVE='N'. With GROUP
     * BY SENDMSGSEQ, SQLite yields one row per SENDMSGSEQ value and takes MSGSEQ from one row of
     * that group.
     */
    public static List<String> getReceiverMsgList(String roomseq) throws Exception{
        List<String> ret    = new ArrayList<String>();
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
        StringBuffer query           = new StringBuffer();
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            query.append(" select ");
            query.append(" MSGSEQ ");
            query.append(" from MMSC_WITHPOP_MESSAGE_RECEIVER ");
            query.append(" where ");
            query.append(" ROOMSEQ = ? and ISRECEIVE='N' group by SENDMSGSEQ");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if(c.moveToFirst()){
                do{
                    ret.add(c.getString(c.getColumnIndex("MSGSEQ")));
                }while (c.moveToNext());
            }
        }catch(Exception e){
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        return ret;
    }
    
    /**
     * Single-seq form; it calls the three-argument version with multi=false. That version already
     * throws WSException, and the catch here wraps it again.
     */
    public static void setStatus(String msgseq, String status) throws Exception{
        try{
            setStatus(msgseq, status, false);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    
    /**
     * Joins the array with commas and lets the multi path split it back. Example: {"a","b"}
     * becomes "a,b", which becomes two bound parameters. A seq that itself contains a comma would
     * split into two.
     */
    public static void setStatus(String [] msgseq, String status) throws Exception{
        try{
            setStatus(StringUtils.join(msgseq,","), status, true);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
        
    /**
     * Sets SENDSTATUS on one message, or on several when multi is true and msgseq is a
     * comma-joined list. The adapter manager is told afterwards even when no row matched.
     */
    public static void setStatus(String msgseq, String status, boolean multi) throws Exception{
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("SENDSTATUS", status);
            if(multi) {
                // one placeholder per comma-separated message seq
                String[] seqs = msgseq == null ? new String[]{null} : msgseq.split(",");
                StringBuilder in = new StringBuilder();
                // One placeholder per seq. Example: 3 seqs build "?,?,?", so the where clause
                // becomes "MSGSEQ in (?,?,?)".
                for (int i = 0; i < seqs.length; i++) in.append(i == 0 ? "?" : ",?");
                db.update("MMSC_WITHPOP_MESSAGE", values, "MSGSEQ in (" + in + ")", seqs);
            }
            else       
                db.update("MMSC_WITHPOP_MESSAGE", values, "MSGSEQ=?", new String[]{msgseq});
            // The adapter manager receives msgseq exactly as passed, which is the comma-joined
            // string in multi mode.
            WithPOPAdapterManager.getInstance().setStatus(msgseq,status);
        }catch(Exception e){
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("msgseq", msgseq);
            data.inputData("status", status);
            data.inputData("multi", ""+multi);
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(null, db, wsdb);
        }
    }
    
    /**
     * Marks one receiver's row for a message as received and records the place. Only a row still
     * at ISRECEIVE='N' changes, so a repeated callback for the same receiver updates nothing and
     * does not notify the adapter manager again.
     */
    public static void updateCBResponse(String roomseq, String msgseq, String receiverseq, String receivePlace) throws Exception{
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getWritableDatabase();
            ContentValues values  = new ContentValues();
            values.put("ISRECEIVE", "Y");
            values.put("RECEIVEPLACE", receivePlace);
            
            // cnt is the number of rows changed. Because the where clause requires ISRECEIVE='N',
            // a second identical call returns 0.
            int cnt = db.update("MMSC_WITHPOP_MESSAGE_RECEIVER", values, 
            										"msgseq=? and roomseq=? and RECEIVERSEQ=? and ISRECEIVE=?", 
            										new String[]{msgseq, roomseq, receiverseq,"N"});
            if(cnt>0)
            	WithPOPAdapterManager.getInstance().setCBResponse(msgseq);
        }catch(Exception e){
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("roomseq", roomseq);
            data.inputData("msgseq", msgseq);
            data.inputData("receiverseq", receiverseq);
            data.inputData("receivePlace", receivePlace);
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(null, db, wsdb);  
        }
    }
    
    /**
     * Collects full models for the room's messages whose SENDSTATUS is null, '4' or '5'. Each one
     * is loaded through getModelByMsgSeq, which opens its own database connection while this
     * cursor is still open.
     */
    public static List<WithPOPModel> getMessagesNotCallback(String roomseq) throws Exception{
        ArrayList<WithPOPModel> ar = new ArrayList<WithPOPModel>();
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
        StringBuffer query           = new StringBuffer();
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            query.append(" select ");
            query.append(" MSGSEQ ");
            query.append(" from MMSC_WITHPOP_MESSAGE ");
            query.append(" where ROOMSEQ=? and (SENDSTATUS is null or SENDSTATUS='4' or SENDSTATUS='5') ");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if(c.moveToFirst()){
                do{
                    String seq = c.getString(0);
                    // A failure inside this call is already a WSException and is wrapped again by
                    // the catch below, which attaches this query.
                    WithPOPModel wpm = getModelByMsgSeq(seq);
                    ar.add(wpm);
                }while (c.moveToNext());
            }
        }
        catch(Exception e){
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        }
        finally{
            WSModel.Close(c, db, wsdb);
        }
        return ar;
    }
    
    /**
     * Loads one message with the sender's nickname, friend status and received count. A model is
     * returned even when no row matches. Its fields then keep their "" defaults, so callers must
     * test MSGSEQ for "" rather than for a null result.
     */
    public static synchronized WithPOPModel getModelByMsgSeq(String msgseq) throws Exception{
        WithPOPModel wpm            = null;
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
        try{
        	wpm = null;
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            StringBuffer query           = new StringBuffer();
            query.append(" select ");
            query.append(" A.* ");
            query.append(" , C.NICKNAME as NAME");
            query.append(" , IFNULL(C.STATUS,'') AS FRIENDSTATUS ");
            // Same count as getReceiverCount, computed inside the query.
            query.append(" , ( select count(*) from MMSC_WITHPOP_MESSAGE_RECEIVER where MSGSEQ=A.MSGSEQ and ISRECEIVE='Y' ) as READCOUNT ");
            query.append(" from MMSC_WITHPOP_MESSAGE as A  ");
            query.append(" left join MMSC_FRIENDS as B on A.SENDERSEQ = B.FRIENDSEQ ");
            query.append(" left join MMSC_ACCOUNTFRIEND as C on A.SENDERSEQ = C.FRIENDSEQ and C.ACCOUNTSEQ = A.ACCOUNTSEQ ");
            query.append(" where A.MSGSEQ=?");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});
            // Created before the row check, so a missing row still yields a non-null model.
            wpm = new WithPOPModel();
            if(c.moveToFirst())
            {
                wpm.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
                wpm.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
                wpm.setSENDERSEQ(c.getString(c.getColumnIndex("SENDERSEQ")));
                wpm.setNAME(c.getString(c.getColumnIndex("NAME")));
                wpm.setSENDPLACE(c.getString(c.getColumnIndex("SENDPLACE")));
                wpm.setMSGBODY(c.getString(c.getColumnIndex("MSGBODY")));
                wpm.setMSGTITLE(c.getString(c.getColumnIndex("MSGTITLE")));
                wpm.setSENDDATE(c.getString(c.getColumnIndex("SENDDATE")));
                wpm.setSENDSTATUS(c.getString(c.getColumnIndex("SENDSTATUS")));
                wpm.setREADCOUNT(c.getString(c.getColumnIndex("READCOUNT")));
                wpm.setFILECOUNT(c.getString(c.getColumnIndex("FILECOUNT")));
                wpm.setWEBWRITE(c.getString(c.getColumnIndex("WEBWRITE")));
                wpm.setREPLYMONTH(c.getString(c.getColumnIndex("REPLYMONTH")));
                wpm.setFRIENDSTATUS(c.getString(c.getColumnIndex("FRIENDSTATUS")));
                wpm.setFILEKEY(c.getString(c.getColumnIndex("FILEKEY")));
                wpm.setREPLYRECEIVERSEQ(c.getString(c.getColumnIndex("REPLYRECEIVERSEQ")));
            }
        }
        catch(Exception e){
            // wpm is still null if the failure happens before the query returns a cursor.
            throw new WSException(e).setExceptionData(wpm);
        }
        finally{
            WSModel.Close(c, db, wsdb);
        }
        return wpm;
    }
    
    /**
     * Writes the send date and place for one message, then passes the same values to the adapter
     * manager.
     */
    public static void updateSendDate(String msgseq, String date, String sendPlace) throws Exception{
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("senddate", date);
            values.put("sendplace", sendPlace);
            db.update("MMSC_WITHPOP_MESSAGE", values, "msgseq=?", new String[]{msgseq});
            WithPOPAdapterManager.getInstance().setSendDate(msgseq,date,sendPlace);
        }catch(Exception e){
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("msgseq", msgseq);
            data.inputData("date", date);
            data.inputData("place", sendPlace);
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(null, db, wsdb);
        }
    }
    
    /**
     * Returns receiver seqs for a message in a room that have the given ISRECEIVE value ('Y' and
     * 'N' are the values written elsewhere in this class). A null argument is bound as the text
     * "null" by String.valueOf and matches no row.
     */
    public static List<String> getMsgFriendByReceived(String msgseq, String roomseq, String isReceive) throws Exception{
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        Cursor c                     = null;
    
        List<String> list = new ArrayList<String>();
        StringBuffer query           = new StringBuffer();
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
    
            query.append(" select ");
            query.append(" RECEIVERSEQ ");
            query.append(" from MMSC_WITHPOP_MESSAGE_RECEIVER ");
            query.append(" where MSGSEQ=? and ROOMSEQ=? and ISRECEIVE=? ");
            
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq), String.valueOf(roomseq), String.valueOf(isReceive)});
            if(c.moveToFirst()){
                do{
                    list.add(c.getString(c.getColumnIndex("RECEIVERSEQ")));
                }while(c.moveToNext());
            }
        }catch(Exception e){
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
    
        return list;
    }
    
    /**
     * Deletes a message with its files, receiver rows, pending check rows and replies. The
     * physical files are removed first, before any rows are deleted. The deletes are not in a
     * transaction, so a failure partway through leaves the earlier deletions in effect. The
     * adapter manager is told only after every delete has run.
     */
    public static void delete(String mseq) throws Exception{
        WSDBHelperProxy wsdb         = null;
        SQLiteDatabase db            = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getWritableDatabase();
            String [] marr = new String[]{mseq};
            WithPOPFileModel.deletePhysicalFileByMsgSeq(mseq);
            db.delete("MMSC_WITHPOP_FILES", "MSGSEQ=?", marr);
            db.delete("MMSC_WITHPOP_MESSAGE_RECEIVER", "MSGSEQ=?", marr);
            db.delete("MMSC_WITHPOP_RECEIVE_CHECK_NOTSEND", "MSGSEQ=?", marr); //삭제된 메세지에 대한 확인차 요청 정보 삭제
            db.delete("MMSC_WITHPOP_MESSAGE", "MSGSEQ=?", marr);
            db.delete("MMSC_WITHPOP_REPLY", "MSGSEQ=?", marr);
            WithPOPAdapterManager.getInstance().delete(mseq);
        }catch(Exception e){
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("mseq", mseq);
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(null, db, wsdb);
        }
    }
    
    /**
     * Returns a one-element list holding sendMsgSeq; no query is run. senderSeq appears only in
     * the exception data, and Close receives three nulls.
     */
    public static List<String> getMsgSeqWithSendMsgSeq(String sendMsgSeq, String senderSeq) throws Exception{
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        List<String> ret = new ArrayList<String>();
        try{
            ret.add(sendMsgSeq);
        }catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("sendMsgSeq", sendMsgSeq);
            data.inputData("senderSeq", senderSeq);
            throw new WSException(e).setExceptionData(data);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        
        return ret;
    }
    
    /**
     * Counts the current account's messages still marked isview='N'.
     */
    public static int getNotViewCount() throws Exception{
        int ret = 0;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            StringBuffer query            = new StringBuffer();
            query.append(" select ");
            query.append(" count(*) ");
            query.append(" from MMSC_WITHPOP_MESSAGE ");
            query.append(" where isview='N' and ACCOUNTSEQ=?");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(accountSeq)});
            if(c.moveToFirst()){
                ret = c.getInt(0);
            }
        }catch(Exception e){
            throw new WSException(e);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        return ret;
    }
    
    /**
     * Marks one of the current account's messages as viewed. The adapter manager is set to "Y"
     * even when no row matched.
     */
    public static void updateView(String msgseq) throws Exception{
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db   = null;
        try{
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isview","Y"); 
            db.update("MMSC_WITHPOP_MESSAGE", values, "msgseq=? and accountseq=?", new String[]{msgseq, accountSeq});
            WithPOPAdapterManager.getInstance().setView(msgseq,"Y");
        }catch(Exception e){
            throw new WSException(e);
        }finally{
            WSModel.Close(null, db, wsdb);
        }
    }
    
    /**
     * True when any account has a message row with this seq.
     */
    public static boolean hasMessage(String msgseq) throws Exception{
        int retnum = 0;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            StringBuffer query            = new StringBuffer();
            query.append(" select ");
            query.append(" count(*) ");
            query.append(" from MMSC_WITHPOP_MESSAGE ");
            query.append(" where ");
            query.append(" MSGSEQ=? ");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});
            if(c.moveToFirst()){
                retnum = c.getInt(0);
            }
        }catch(Exception e){
            throw new WSException(e);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        return retnum == 0 ? false : true;
    }
    
    /**
     * Reads the highest MSGSEQ among rows whose SENDROOMSEQ equals roomseq, takes it with getInt
     * and returns that value plus one as a string. Example: a top value of 41 returns "42", and no
     * matching row returns "1".
     */
    public static String getExpectNextMsgSeq(String roomseq) throws Exception{
        int retnum = 0;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            StringBuffer query            = new StringBuffer();
            query.append(" select ");
            query.append(" MSGSEQ ");
            query.append(" from MMSC_WITHPOP_MESSAGE ");
            query.append(" where ");
            query.append(" SENDROOMSEQ=? ");
            query.append(" order by MSGSEQ desc ");
            query.append(" limit 1 ");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if(c.moveToFirst()){
                retnum = c.getInt(0);
            }
            
            // Returning inside the try still runs the finally block, so the cursor and database
            // are closed.
            return "" + (retnum + 1);
        }catch(Exception e){
            throw new WSException(e);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
    }
    
    /**
     * Returns the seq of one message whose SENDSTATUS is '1' or '0', or null when there is none.
     * The query has no ORDER BY and no account filter, and the last argument is the LIMIT "1", so
     * the row returned follows SQLite's scan order.
     */
    public static String getNotResponsdLastMsg() throws Exception{
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        
        String msgseq = null;
        try{
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db   = wsdb.getReadableDatabase();
            String [] columns = new String [] {"MSGSEQ"};
            String [] where   = new String[] {"1", "0"};
            c = db.query("MMSC_WITHPOP_MESSAGE", columns, "SENDSTATUS=? OR SENDSTATUS=?", where, null, null, null, "1");
            if(c.moveToFirst()){
                msgseq = c.getString(c.getColumnIndex("MSGSEQ"));
            }
        }catch(Exception e){
            throw new WSException(e);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
        
        return msgseq;
    }
    
    /**
     * Two models are equal when they are the same class and hold equal MSGSEQ values. The other
     * model's MSGSEQ is dereferenced, so it must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)                 { return false; }
        if (!(obj instanceof WithPOPModel)) { return false; }
        if (obj.getClass() != this.getClass()) { return false; }
        return ((WithPOPModel)obj).getMSGSEQ().equals(this.getMSGSEQ());
    }    
      
    /**
     * Uses only MSGSEQ, matching equals. Example: a null MSGSEQ gives 34322 * 89 = 3054658.
     */
    @Override
    public int hashCode() {
        int hash = 34322;
        return hash * 89 + (getMSGSEQ() == null ? 0:getMSGSEQ().hashCode());
    }
	/**
	 * Builds a String map of the core message fields. The reply, count and friend fields are not
	 * included. JOINER is joined with each FriendModel's toString, and a null list puts a null
	 * value under "JOINER".
	 */
	@Override
	public HashMap<String, String> getData() {
		HashMap<String,String> hm = new HashMap<String, String>();
		hm.put("ROOMSEQ", ROOMSEQ);
		hm.put("MSGSEQ", MSGSEQ);
		hm.put("SENDERSEQ", SENDERSEQ);
		hm.put("ISVIEW", ISVIEW);
		hm.put("MSGBODY", MSGBODY);
		hm.put("MSGTITLE", MSGTITLE);
		hm.put("SENDDATE", SENDDATE);
		hm.put("SENDPLACE", SENDPLACE);
		hm.put("REPLYMONTH", REPLYMONTH);
		hm.put("WEBWRITE", WEBWRITE);
		hm.put("SENDSTATUS", SENDSTATUS);
		hm.put("LATITUDE", LATITUDE);
		hm.put("LONGITUDE", LONGITUDE);
		hm.put("LOCALSERVERDATE", LOCALSERVERDATE);
		hm.put("NAME",NAME);
		hm.put("READCOUNT",READCOUNT);
		hm.put("JOINCOUNT",JOINCOUNT);
		hm.put("FILECOUNT",FILECOUNT);
		hm.put("JOINER", StringUtils.join(JOINER,","));
        hm.put("REPLYRECEIVERSEQ", REPLYRECEIVERSEQ);


		return hm;
	}
	public String getROOMSEQ() {
		return ROOMSEQ;
	}
	public void setROOMSEQ(String rOOMSEQ) {
		ROOMSEQ = rOOMSEQ;
	}
	public String getMSGSEQ() {
		return MSGSEQ;
	}
	public void setMSGSEQ(String mSGSEQ) {
		MSGSEQ = mSGSEQ;
	}
	public String getSENDERSEQ() {
		return SENDERSEQ;
	}
	public void setSENDERSEQ(String sENDERSEQ) {
		SENDERSEQ = sENDERSEQ;
	}
	public String getISVIEW() {
		return ISVIEW;
	}
	public void setISVIEW(String iSVIEW) {
		ISVIEW = iSVIEW;
	}
	public String getMSGBODY() {
		return MSGBODY;
	}
	public void setMSGBODY(String mSGBODY) {
		MSGBODY = mSGBODY;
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
	public String getSENDSTATUS() {
		return SENDSTATUS;
	}
	public void setSENDSTATUS(String sENDSTATUS) {
		SENDSTATUS = sENDSTATUS;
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
	public String getLOCALSERVERDATE() {
		return LOCALSERVERDATE;
	}
	public void setLOCALSERVERDATE(String lOCALSERVERDATE) {
		LOCALSERVERDATE = lOCALSERVERDATE;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getREADCOUNT() {
		return READCOUNT;
	}
	public void setREADCOUNT(String rEADCOUNT) {
		READCOUNT = rEADCOUNT;
	}
	public String getFILECOUNT() {
		return FILECOUNT;
	}
	public void setFILECOUNT(String fILECOUNT) {
		FILECOUNT = fILECOUNT;
	}
	public String getJOINCOUNT() {
		return JOINCOUNT;
	}
	public void setJOINCOUNT(String jOINCOUNT) {
		JOINCOUNT = jOINCOUNT;
	}
	/**
	 * Returns the stored list itself rather than a copy, so changes to it affect what
	 * insertDatabase iterates.
	 */
	public List<FriendModel> getJOINERLIST() {
		return JOINER;
	}
	public void setJOINER(List<FriendModel> jOINER) {
		JOINER = jOINER;
	}
	public String getFILEKEY() {
		return FILEKEY;
	}
	public void setFILEKEY(String fILEKEY) {
		FILEKEY = fILEKEY;
	}
	public String getMSGTITLE() {
		return MSGTITLE;
	}
	public void setMSGTITLE(String mSGTITLE) {
		MSGTITLE = mSGTITLE;
	}
	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}
	public void setACCOUNTSEQ(String aCCOUNTSEQ) {
		ACCOUNTSEQ = aCCOUNTSEQ;
	}
	public String getREPLYMONTH() {
		return REPLYMONTH;
	}
	public void setREPLYMONTH(String rEPLYMONTH) {
		REPLYMONTH = rEPLYMONTH;
	}
	public String getWEBWRITE() {
		return WEBWRITE;
	}
	public void setWEBWRITE(String wEBWRITE) {
		WEBWRITE = wEBWRITE;
	}
	public String getFRIENDNAME() {
		return FRIENDNAME;
	}
	public void setFRIENDNAME(String fRIENDNAME) {
		FRIENDNAME = fRIENDNAME;
	}
	/**
	 * Set by the list query and by insertDatabase, which writes the joiner count.
	 */
	public String getRECEIVERALLCOUNT() {
		return RECEIVERALLCOUNT;
	}
	public void setRECEIVERALLCOUNT(String rECEIVERALLCOUNT) {
		RECEIVERALLCOUNT = rECEIVERALLCOUNT;
	}

	public String getREPLYCOUNT() {
		return REPLYCOUNT;
	}
	public void setREPLYCOUNT(String rEPLYCOUNT) {
		REPLYCOUNT = rEPLYCOUNT;
	}
	public String getFILENUMS() {
		return FILENUMS;
	}
	public void setFILENUMS(String fILENUMS) {
		FILENUMS = fILENUMS;
	}
	public String getREPLYACCOUNTSEQ() {
		return REPLYACCOUNTSEQ;
	}
	public void setREPLYACCOUNTSEQ(String rEPLYACCOUNTSEQ) {
		REPLYACCOUNTSEQ = rEPLYACCOUNTSEQ;
	}
	public String getREPLYDATE() {
		return REPLYDATE;
	}
	public void setREPLYDATE(String rEPLYDATE) {
		REPLYDATE = rEPLYDATE;
	}
	public String getREPLYNAME() {
		return REPLYNAME;
	}
	public void setREPLYNAME(String rEPLYNAME) {
		REPLYNAME = rEPLYNAME;
	}
	public String getREPLYBODY() {
		return REPLYBODY;
	}
	public void setREPLYBODY(String rEPLYBODY) {
		REPLYBODY = rEPLYBODY;
	}
	public String getRECEIVECOUNT() {
		return RECEIVECOUNT;
	}
	public void setRECEIVECOUNT(String rECEIVECOUNT) {
		RECEIVECOUNT = rECEIVECOUNT;
	}
	public String getFRIENDSTATUS() {
		return FRIENDSTATUS;
	}
	public void setFRIENDSTATUS(String fRIENDSTATUS) {
		FRIENDSTATUS = fRIENDSTATUS;
	}
	public String getREPLYFRIENDSTATUS() {
		return REPLYFRIENDSTATUS;
	}
	public void setREPLYFRIENDSTATUS(String rEPLYFRIENDSTATUS) {
		REPLYFRIENDSTATUS = rEPLYFRIENDSTATUS;
	}
	public String getTOPERSONNAMES() {
	    return TOPERSONNAMES;
	}
	public void setTOPERSONNAMES(String tOPERSONNAMES) {
	    TOPERSONNAMES = tOPERSONNAMES;
	}
    public String getREPLYRECEIVERSEQ() {
        return REPLYRECEIVERSEQ;
    }
    public void setREPLYRECEIVERSEQ(String rEPLYRECEIVERSEQ) {
        REPLYRECEIVERSEQ = rEPLYRECEIVERSEQ;
    }
    /**
     * Set only by getData(int, int, int); other loaders leave it at "".
     */
    public String getNEWREPLYYN() {
        return NEWREPLYYN;
    }
    public void setNEWREPLYYN(String nEWREPLYYN) {
        NEWREPLYYN = nEWREPLYYN;
    }
}
