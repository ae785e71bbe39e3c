/*
 * Stores and reads chat messages in the local SQLite database and shares a message's text or file
 * with other apps. Most static methods open their own WSDBHelperProxy, run one query or a short
 * series of writes, wrap any failure in WSException, and pass their handles to WSModel.Close in a
 * finally block. Each row in MMSC_WITHTALK_MESSAGE has per-recipient rows in
 * MMSC_WITHTALK_MESSAGE_RECEIVER. Reads report how many of those rows remain as READCOUNT, and the
 * deleteCBResponse methods remove them. insertDatabase writes both kinds of row and first adds a
 * day-divider message of type 04 when the day changes; delete removes a message and then prunes
 * dividers left alone. Instances carry one message's columns as strings and compare equal by
 * MSGSEQ.
 */
package com.mellevan.withsea.model.withtalk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.MessageModel;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Row object for one chat message. Its fields mirror MMSC_WITHTALK_MESSAGE columns plus display
 * values joined in by the read queries: NAME, FILEPATH, FILEKIND, FRIENDSTATUS and READCOUNT.
 * FILENAME, FILEKEY, SERVERSTATUS, MACHINEKEY, CLIENTMSGSEQ and ISVIDEOTHUMB live in memory only;
 * none of the insert methods here writes them to a column.
 */
public class WithTalkModel extends MessageModel implements WSExceptionData, Serializable {

    /**
     * Instances are Serializable, so changing this value makes objects serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 일반 메세지
     */
    public static final String MESSAGE_TYPE_NORMAL = "00";

    /**
     * 초대 메세지
     */
    public static final String MESSAGE_TYPE_INVITE = "01";

    /**
     * 퇴장 메세지
     */
    public static final String MESSAGE_TYPE_OUT = "02";

    /**
     * 방 생성 메세지
     */
    public static final String MESSAGE_TYPE_MAKEROOM = "03";

    /**
     * 날짜 변경 메세지
     */
    public static final String MESSAGE_TYPE_CHANGEDATE = "04";

    /**
     * 파일 메세지
     */
    public static final String MESSAGE_TYPE_FILE = "05";

    /**
     * lastread 시간
     */
    public static final String MESSAGE_TYPE_LASTREAD = "06";

    /**
     * 위치공유 요청 / 응답
     */
    public static final String MESSAGE_TYPE_SHARE_LOCATION_REQUEST = "07";
    /**
     * Response code 16 pairs with request 07 above. Codes are not assigned in the order they
     * appear, so every existing value has to be checked before a new one is added. All these codes
     * are stored as text in MSGTYPE and compared as strings, so "4" would not match "04".
     */
    public static final String MESSAGE_TYPE_SHARE_LOCATION_RESPONSE = "16";

    /**
     * 그룹초대 입장메세지
     */
    public static final String MESSAGE_TYPE_GROUP_IN = "08";
    /**
     * Leaving counterpart of GROUP_IN (08); it is stored in MSGTYPE like every other code here.
     */
    public static final String MESSAGE_TYPE_GROUP_OUT = "09";

    /**
     * 상담에서 쓰이는 메세지타입.<br>
     *
     */
    public static final String MESSAGE_TYPE_PARTNER_FOLLOW = "10";
    /**
     * Code 11 continues the counseling group that starts at 10.
     */
    public static final String MESSAGE_TYPE_COUNSELOR_CERTIFICATION = "11";
    public static final String MESSAGE_TYPE_COUNSELOR_COMPLETE = "12";
    /**
     * Migration (13) and its cancellation (17) are paired even though their codes are not
     * adjacent.
     */
    public static final String MESSAGE_TYPE_COUNSELOR_MIGRATION = "13";
    public static final String MESSAGE_TYPE_COUNSELOR_MIGRATION_CANCEL = "17";

    /**
     * 음성 파일 하나 올면. 전달하기 위한
     */
    public static final String MESSAGE_TYPE_VOICE_FILE = "14";

    /**
     * 동영상 파일 하나 올리면 너도 전달받으라고
     */
    public static final String MESSAGE_TYPE_VIDEO_FILE = "15";

    /**
     * Every column field starts as an empty string rather than null, so a freshly built model can
     * be written by the insert methods. Values copied from a cursor can still be null, because
     * Android's Cursor.getString returns null for a NULL column or an unmatched left join.
     */
    private String ROOMSEQ = "";// 방고유번호
    /**
     * Local row id of the message. insertDatabase sets it from the id that the insert returns;
     * equals and hashCode use only this field.
     */
    private String MSGSEQ = "";// 메세지 고유번호
    private String SENDERSEQ = "";// 보낸이 고유번호
    /**
     * "N" marks the message as unread: updateView turns every N in a room into Y, and
     * getNotViewCount counts the N rows. Date dividers are inserted already set to Y, so they
     * never count as unread.
     */
    private String ISVIEW = "";// view가 된건지 데이터상.
    private String MSGBODY = "";// 메세지 본문
    /**
     * MESSAGE_TYPE_* 값
     */
    private String MSGTYPE = "";
    /**
     * getReceiverMsgList skips rows whose value is "Y", and date dividers are written with "Y".
     */
    private String ISSYSTEM = "";// 시스템 메세지면 Y
    /**
     * Compared and sorted as text everywhere. insertDatabase fills it from
     * WSUtil.getCurrentTimeStr() when it is blank, getLastSendDate ignores stored values of nine
     * characters or fewer, and clearDateMsg groups rows by the first ten characters.
     */
    private String SENDDATE = "";// 메세지 보낸 시간.
    private String SENDPLACE = "";// 메세지 보낸 장소
    private String ISFILE = "";// 파일이면 Y
    /**
     * Compared as text. getMessagesNotCallback selects null, "4" and "5"; getNotResponsdLastMsg
     * selects "0" and "1"; date dividers are stored as "2"; the setStatus overloads overwrite it.
     */
    private String SENDSTATUS = "";// 전송상태
    private String LATITUDE = "";// 위도
    private String LONGITUDE = "";// 경도
    private String LOCALSERVERDATE = "";
    private String NAME = "";
    /**
     * When a message is inserted with this empty, insertDatabase copies the new MSGSEQ into the
     * stored column; updateServerMsgSeq can overwrite it later. Receiver rows carry the same
     * value, and deleteCBResponseUnderMsgSeq matches on it.
     */
    private String SENDMSGSEQ = "";
    /**
     * Filled by a subquery that counts MMSC_WITHTALK_MESSAGE_RECEIVER rows for the message, the
     * same number getReadCount returns. It falls each time a deleteCBResponse method removes a
     * receiver row.
     */
    private String READCOUNT = "";
    private String FILEPATH = "";
    private String FILEKIND = "";
    private String FILENAME = "";
    private String FILEKEY = "";
    /**
     * Taken from MMSC_ACCOUNTFRIEND.STATUS for the sender, under the account that owns the room.
     * It is null when no such friend row exists.
     */
    private String FRIENDSTATUS = "";
    /**
     * Never stored. In a room whose kind is not "G", the insert methods add receiver rows only
     * when this is empty, "00" or "01".
     */
    private String SERVERSTATUS = "";

    private String MACHINEKEY = ""; // 상담자 머신키 값
    private String CLIENTMSGSEQ = ""; // 상담자용 추가필드

    /**
     * The only field that defaults to "N" instead of an empty string. updateItem does not copy it
     * and getData does not include it.
     */
    private String ISVIDEOTHUMB = "N";

    /**
     * Leaves every field at its declared default, so callers fill the model through the setters.
     */
    public WithTalkModel() {
    }

    /**
     * 방의 대화를 페이지 단위로 가져옴.
     *
     * @param roomseq
     * @param page
     * @param pagesize
     * @param addCount
     * @return
     */
    public static ArrayList<WithTalkModel> getChatsData(String roomseq, int page, int pagesize, int addCount)
            throws Exception {
        // Returns one page of a room's messages, newest first. If the query throws, the exception
        // is rethrown and this empty list is never returned.
        ArrayList<WithTalkModel> chats = new ArrayList<WithTalkModel>();

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            // The select is shared with getModelByMsgSeq so that commonCursorAdapter finds the
            // same column names in both result sets.
            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" A.* ");
            query.append(" , D.NICKNAME AS NAME ");
            query.append(" , C.FILEPATH ");
            query.append(" , C.FILEKIND ");
            query.append(" , D.STATUS AS FRIENDSTATUS ");
            // READCOUNT counts the receiver rows still present for this message, not rows that
            // were read.
            query.append(" , ( select count(*) from MMSC_WITHTALK_MESSAGE_RECEIVER where MSGSEQ=A.MSGSEQ ) as READCOUNT ");
            query.append(" from MMSC_WITHTALK_MESSAGE as A ");
            query.append(" left join MMSC_FRIENDS as B on A.SENDERSEQ = B.FRIENDSEQ ");
            query.append(" left join MMSC_WITHTALK_FILES as C on C.ROOMSEQ=A.ROOMSEQ and C.MSGSEQ = A.MSGSEQ ");
            // The sender's nickname and friend status come from the friend list of the account
            // that owns the room, found through MMSC_WITHTALK_ROOM. A sender missing from that
            // list gets null NAME and FRIENDSTATUS.
            query.append(" left join MMSC_ACCOUNTFRIEND as D on A.SENDERSEQ = D.FRIENDSEQ and D.ACCOUNTSEQ = (select ACCOUNTSEQ from MMSC_WITHTALK_ROOM where ROOMSEQ = A.ROOMSEQ)");
            // Ties on SENDDATE are broken by SENDMSGSEQ, and both are compared with SQLite's
            // ordering for the stored types. A date divider stamped at midnight therefore sorts
            // after that day's later messages in this descending list.
            query.append(" where A.ROOMSEQ=? order by senddate desc, sendmsgseq desc");

            // The offset skips full pages plus addCount extra rows. For example, page 3 with
            // pagesize 20 and addCount 5 gives LIMIT 20 OFFSET 45, which returns rows 46 to 65
            // counted from the newest. The numbers are concatenated into the SQL rather than bound
            // as arguments.
            query.append(" LIMIT " + pagesize + " OFFSET " + ((page - 1) * pagesize + addCount));

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            chats = commonCursorAdapter(c);

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return chats;
    }

    /**
     * DB의 대화를 WithTalkModel 의 ArrayList로 변환
     *
     * @param c DB대화를 가져오는 커서 객체.
     * @return 대화를 Array형태로 저장.
     * @throws WSException
     */
    private static ArrayList<WithTalkModel> commonCursorAdapter(Cursor c) throws WSException {
        ArrayList<WithTalkModel> chats = new ArrayList<WithTalkModel>();

        WithTalkModel wtm = null;

        try {

            // An empty result skips the loop and returns an empty list, never null.
            if (c.moveToFirst()) {
                do {

                    wtm = new WithTalkModel();
                    wtm.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
                    wtm.setISFILE(c.getString(c.getColumnIndex("ISFILE")));
                    wtm.setSENDERSEQ(c.getString(c.getColumnIndex("SENDERSEQ")));
                    wtm.setSENDMSGSEQ(c.getString(c.getColumnIndex("SENDMSGSEQ")));
                    wtm.setMSGBODY(c.getString(c.getColumnIndex("MSGBODY")));
                    wtm.setMSGTYPE(c.getString(c.getColumnIndex("MSGTYPE")));
                    wtm.setNAME(c.getString(c.getColumnIndex("NAME")));
                    wtm.setSENDDATE(c.getString(c.getColumnIndex("SENDDATE")));

                    wtm.setSENDPLACE(c.getString(c.getColumnIndex("SENDPLACE")));
                    wtm.setSENDSTATUS(c.getString(c.getColumnIndex("SENDSTATUS")));
                    wtm.setREADCOUNT(c.getString(c.getColumnIndex("READCOUNT")));
                    wtm.setFILEPATH(c.getString(c.getColumnIndex("FILEPATH")));
                    wtm.setFILEKIND(c.getString(c.getColumnIndex("FILEKIND")));

                    wtm.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
                    wtm.setFRIENDSTATUS(c.getString(c.getColumnIndex("FRIENDSTATUS")));

                    chats.add(wtm);

                }
                while (c.moveToNext());
            }
        } catch (Exception e) {
            // Attaches the model for the row being read when the failure happened. That is null if
            // the very first getColumnIndex or getString call failed.
            throw new WSException(e).setExceptionData(wtm);
        }
        return chats;

    }

    /**
     * 해당 대화방에서 대화들 카운트
     *
     * @param roomseq
     * @return
     * @throws Exception
     */
    public static int getChatsCount(String roomseq) throws Exception {
        int ret = 0;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" count(*) ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ROOMSEQ=?");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ret;
    }

    /**
     * 대화 삭제
     *
     * @param roomseq
     * @param mseq
     * @param fileDelete
     * @throws Exception
     */
    public static void delete(String roomseq, String mseq, boolean fileDelete) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            String[] marr = {roomseq, mseq};
            // Physical files are deleted before the MMSC_WITHTALK_FILES rows. WithTalkFileModel
            // can then still look them up by room and message sequence.
            if (fileDelete) {
                WithTalkFileModel.deletePhysicalFileByMsgSeq(roomseq, mseq);
            }

            db.delete("MMSC_WITHTALK_FILES", "ROOMSEQ=? AND MSGSEQ=?", marr);
            db.delete("MMSC_WITHTALK_MESSAGE_RECEIVER", "ROOMSEQ=? AND MSGSEQ=?",
                    marr);
            db.delete("MMSC_WITHTALK_RECEIVE_CHECK_NOTSEND",
                    "ROOMSEQ=? AND MSGSEQ=?", marr);
            db.delete("MMSC_WITHTALK_MESSAGE", "ROOMSEQ=? AND MSGSEQ=?", marr);

            // Dividers are pruned on their own connection after the message is gone. Any failure
            // in that step is swallowed, so the deletion still counts as successful.
            try {
                clearDateMsg(roomseq, mseq);
            } catch (Exception e) {

            }
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * 대화수신자 시스템
     *
     * @param roomseq     입력된 방 고유번호
     * @param msgseq      대화 고유번호
     * @param receiverseq 대화 수신 사용자 고유번호
     * @throws Exception
     */
    public static void deleteCBResponse(String roomseq, String msgseq, String receiverseq) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            String[] marr = {msgseq, roomseq, receiverseq};
            db.delete("MMSC_WITHTALK_MESSAGE_RECEIVER", "MSGSEQ<=? and ROOMSEQ=? and RECEIVERSEQ=?", marr);

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }

    }

    /**
     * 대화수신자 시스템 정보구축
     * sendmsgseq 가 msgseq 이하인 메세지 수신자 정보 삭제
     *
     * @throws Exception
     */
    public static void deleteCBResponseUnderMsgSeq(String roomseq, String msgseq) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            String[] marr = {msgseq, roomseq};
            db.delete("MMSC_WITHTALK_MESSAGE_RECEIVER",
                    "SENDMSGSEQ<=? and ROOMSEQ=?", marr);

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }

    }

    /**
     * 대화수신자 시스템 정보구축
     * senddate 가 date 이하인 메세지의 해당 수신자 정보 삭제
     *
     * @param roomseq
     * @param senderseq 수신자 고유번호
     * @param date      기준 날짜 데이터
     * @throws Exception
     */
    public static void deleteCBResponseByDate(String roomseq, String senderseq, String date) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            String[] marr = {roomseq, senderseq, date};
            // Dates are compared as text with <=, so the date argument needs the same format as
            // the stored SENDDATE values to select the intended messages.
            db.delete("MMSC_WITHTALK_MESSAGE_RECEIVER",
                    "ROOMSEQ=? and RECEIVERSEQ=? and MSGSEQ in (SELECT MSGSEQ FROM MMSC_WITHTALK_MESSAGE WHERE SENDDATE <= ?)",
                    marr);

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * 하나의 inmodel 가져오기.
     *
     * @param msgseq
     * @return
     * @throws Exception
     */
    public static WithTalkModel getModelByMsgSeq(String msgseq) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        WithTalkModel wtm = null;

        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" A.* ");
            query.append(" , D.NICKNAME AS NAME ");
            query.append(" , C.FILEPATH ");
            query.append(" , C.FILEKIND ");
            query.append(" , D.STATUS AS FRIENDSTATUS ");
            query.append(" , ( select count(*) from MMSC_WITHTALK_MESSAGE_RECEIVER where MSGSEQ=A.MSGSEQ ) as READCOUNT ");
            query.append(" from MMSC_WITHTALK_MESSAGE as A  ");
            query.append(" left join MMSC_FRIENDS as B on A.SENDERSEQ = B.FRIENDSEQ ");
            query.append(" left join MMSC_WITHTALK_FILES as C on C.ROOMSEQ=A.ROOMSEQ and C.MSGSEQ = A.MSGSEQ ");
            query.append(" left join MMSC_ACCOUNTFRIEND as D on A.SENDERSEQ = D.FRIENDSEQ and D.ACCOUNTSEQ = (select ACCOUNTSEQ from MMSC_WITHTALK_ROOM where ROOMSEQ = A.ROOMSEQ)");
            query.append(" where A.MSGSEQ=?");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});

            ArrayList<WithTalkModel> wtmlist = commonCursorAdapter(c);
            // Only the first row is used if the file join yields several rows for the message.
            if (wtmlist.size() > 0) {
                wtm = wtmlist.get(0);
            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wtm);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return wtm;

    }

    /**
     * 대화를 DB에 저장. 날짜가 바뀌었으면 날짜 메세지를 먼저 넣음.
     *
     * @param wtm 대화 정보를 담고있는 클래스
     * @throws Exception
     */
    public synchronized static WithTalkModel insertDatabase(WithTalkModel wtm) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            //날짜 확인 후 날짜 메세지 먼저 넣기
            String lastSendDate = getLastSendDate(wtm.getROOMSEQ());

            if (wtm.getSENDDATE() == null || wtm.getSENDDATE().isEmpty()) {
                wtm.setSENDDATE(WSUtil.getCurrentTimeStr());
            }

            int gap;

            // An empty room has no last date, so gap is forced to 1 and the room's first message
            // is always preceded by a divider.
            if (lastSendDate == null || lastSendDate.isEmpty()) {
                gap = 1;
            } else {
                // WSUtil.getDateSpan measures from the previous latest date to this message's
                // date. Only a positive result adds a divider, so a message stamped on the same
                // day, or an earlier one, adds none.
                gap = WSUtil.getDateSpan(lastSendDate, wtm.getSENDDATE());
            }

            if (gap > 0) {
                ContentValues values = new ContentValues();
                values.put("roomseq", wtm.getROOMSEQ());
                values.put("senderseq", wtm.getSENDERSEQ());
                values.put("sendmsgseq", "");
                values.put("isview", "Y");
                // The divider carries the day string both as its body and, with a midnight time
                // appended, as its SENDDATE. It sorts ahead of any later message of that day, and
                // clearDateMsg can match it by its day prefix.
                values.put("msgbody", WSUtil.getDateStr(wtm.getSENDDATE()));
                values.put("msgtype", WithTalkModel.MESSAGE_TYPE_CHANGEDATE);
                values.put("issystem", "Y");
                values.put("senddate", WSUtil.getDateStr(wtm.getSENDDATE()) + " 00:00:00.000");
                values.put("sendplace", wtm.getSENDPLACE());
                values.put("isfile", "N");
                // Dividers get status "2", which keeps them out of the queries for unsent or
                // pending messages (null, 4, 5, 0, 1).
                values.put("sendstatus", "2");
                values.put("latitude", "");
                values.put("longitude", "");
                values.put("localserverdate", wtm.getLOCALSERVERDATE());

                db.insertOrThrow("MMSC_WITHTALK_MESSAGE", null, values);
            }

            ContentValues values = new ContentValues();
            values.put("roomseq", wtm.getROOMSEQ());
            values.put("senderseq", wtm.getSENDERSEQ());
            values.put("sendmsgseq", wtm.getSENDMSGSEQ());
            values.put("isview", wtm.getISVIEW());
            values.put("msgbody", wtm.getMSGBODY());
            values.put("msgtype", wtm.getMSGTYPE());
            values.put("issystem", wtm.getISSYSTEM());
            values.put("senddate", wtm.getSENDDATE());
            values.put("sendplace", wtm.getSENDPLACE());
            values.put("isfile", wtm.getISFILE());
            values.put("sendstatus", wtm.getSENDSTATUS());
            values.put("latitude", wtm.getLATITUDE());
            values.put("longitude", wtm.getLONGITUDE());
            values.put("localserverdate", wtm.getLOCALSERVERDATE());
            // insertOrThrow raises an exception instead of returning -1, so a failed insert skips
            // the receiver rows and reaches the catch block.
            Long inid = db.insertOrThrow("MMSC_WITHTALK_MESSAGE", null, values);
            wtm.setMSGSEQ("" + inid);

            //나의 메시지는 sendmsgseq를 msgseq의 값과 동일하게 setting해줌.
            if (StringUtils.isEmpty(wtm.getSENDMSGSEQ())) {
                ContentValues updateValue = new ContentValues();
                updateValue.put("sendmsgseq", inid);
                db.update("MMSC_WITHTALK_MESSAGE", updateValue, "msgseq=?", new String[]{inid + ""});
            }

            // Receivers come from the room's current participants. getRoomDataBySeq has to return
            // a room, because getROOMKIND is called on its result without a null check.
            List<FriendModel> flist = WithTalkRoomModel.getJoinsListOnlyCurrentJoin(wtm.getROOMSEQ());
            WithTalkRoomModel wtrm = WithTalkRoomModel.getRoomDataBySeq(wtm.getROOMSEQ());

            // Group rooms ("G") always get receiver rows. In other rooms they are written only
            // when SERVERSTATUS is empty, "00" or "01", so any other status stores the message
            // with a READCOUNT of 0.
            if (wtrm.getROOMKIND().equals("G") || StringUtils.isEmpty(wtm.getSERVERSTATUS())
                    || wtm.getSERVERSTATUS().equals("01") || wtm.getSERVERSTATUS().equals("00")) {
                for (FriendModel fm : flist) {
                    // The sender never waits for their own receipt, so they get no receiver row.
                    if (fm.getFRIENDSEQ().equals(wtm.getSENDERSEQ())) {
                        continue;
                    }

                    values = new ContentValues();
                    values.put("roomseq", wtm.getROOMSEQ());
                    values.put("msgseq", inid);
                    if (wtm.getSENDMSGSEQ().isEmpty())
                        values.put("sendmsgseq", wtm.getMSGSEQ());
                    else
                        values.put("sendmsgseq", wtm.getSENDMSGSEQ());
                    values.put("receiverseq", fm.getFRIENDSEQ());
                    values.put("latitude", wtm.getLATITUDE());
                    values.put("longitude", wtm.getLONGITUDE());
                    // Receiver rows use insert rather than insertOrThrow, so a failed row returns
                    // -1 and the loop moves on to the next participant.
                    db.insert("MMSC_WITHTALK_MESSAGE_RECEIVER", null, values);
                }
            }

        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wtm);
        } finally {
            WSModel.Close(null, db, wsdb);
        }

        return wtm;
    }

    /**
     * Writes a message under a MSGSEQ the caller already holds, then adds the same receiver rows
     * as insertDatabase under the same room-kind and SERVERSTATUS rule. It adds no date divider,
     * does not default SENDDATE and does not backfill SENDMSGSEQ. It is not synchronized.
     */
    public static void insertDatabaseWithSeq(WithTalkModel wtm) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("msgseq", wtm.getMSGSEQ());
            values.put("roomseq", wtm.getROOMSEQ());
            values.put("senderseq", wtm.getSENDERSEQ());
            values.put("sendmsgseq", wtm.getSENDMSGSEQ());
            values.put("isview", wtm.getISVIEW());
            values.put("msgbody", wtm.getMSGBODY());
            values.put("msgtype", wtm.getMSGTYPE());
            values.put("issystem", wtm.getISSYSTEM());
            values.put("senddate", wtm.getSENDDATE());
            values.put("sendplace", wtm.getSENDPLACE());
            values.put("isfile", wtm.getISFILE());
            values.put("sendstatus", wtm.getSENDSTATUS());
            values.put("latitude", wtm.getLATITUDE());
            values.put("longitude", wtm.getLONGITUDE());
            values.put("localserverdate", wtm.getLOCALSERVERDATE());

            // A MSGSEQ that already exists makes insertOrThrow fail, so the receiver rows are not
            // added.
            db.insertOrThrow("MMSC_WITHTALK_MESSAGE", null, values);

            List<FriendModel> flist = WithTalkRoomModel.getJoinsListOnlyCurrentJoin(wtm.getROOMSEQ());
            WithTalkRoomModel wtrm = WithTalkRoomModel.getRoomDataBySeq(wtm.getROOMSEQ());

            if (wtrm.getROOMKIND().equals("G") || StringUtils.isEmpty(wtm.getSERVERSTATUS())
                    || wtm.getSERVERSTATUS().equals("01") || wtm.getSERVERSTATUS().equals("00")) {
                for (FriendModel fm : flist) {
                    if (fm.getFRIENDSEQ().equals(wtm.getSENDERSEQ())) {
                        continue;
                    }

                    values = new ContentValues();
                    values.put("roomseq", wtm.getROOMSEQ());
                    values.put("msgseq", wtm.getMSGSEQ());
                    if (wtm.getSENDMSGSEQ().isEmpty())
                        values.put("sendmsgseq", wtm.getMSGSEQ());
                    else
                        values.put("sendmsgseq", wtm.getSENDMSGSEQ());
                    values.put("receiverseq", fm.getFRIENDSEQ());
                    values.put("latitude", wtm.getLATITUDE());
                    values.put("longitude", wtm.getLONGITUDE());
                    db.insert("MMSC_WITHTALK_MESSAGE_RECEIVER", null, values);
                }
            }

        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wtm);
        } finally {
            WSModel.Close(null, db, wsdb);
        }

    }

    /**
     * 현재방의 읽지 않은 대화 전부 읽음 처리
     *
     * @param roomseq
     * @throws Exception
     */
    public static void updateView(String roomseq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isview", "Y");

            db.update("MMSC_WITHTALK_MESSAGE", values, "roomseq=? and isview=?",
                    new String[]{roomseq, "N"});

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * 보내는곳에서 받는곳으로 보낼 때 아직 안 읽은 상태로 상대가 볼 수 있으므로<br>
     * 이때 서버에서 받은 발신 시간과 지역을 반영하여 넣어 동시성을 초월.<br>
     * 메세지 고유번호가 그 키값.<br>
     *
     * @param msgseq
     * @param date
     * @param place
     * @throws Exception
     */
    public static void updateSendDate(String msgseq, String date, String place) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("senddate", date);
            values.put("sendplace", place);

            db.update("MMSC_WITHTALK_MESSAGE", values, "msgseq=?", new String[]{msgseq});

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }

    }

    /**
     * Replaces the stored SENDMSGSEQ of one local message with the sequence assigned by the
     * server. Receiver rows keep the value they were created with.
     */
    public static void updateServerMsgSeq(String msgseq, String serverMsgSeq) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sendmsgseq", serverMsgSeq);

            db.update("MMSC_WITHTALK_MESSAGE", values, "msgseq=?", new String[]{msgseq});

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }

    }

    /**
     * 해당 방 참여자 고유번호 목록.
     *
     * @param roomseq
     * @return
     */
    public static List<String> getJoins(String roomseq) throws Exception {
        List<String> list = new ArrayList<String>();

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            String query = "select TALKERSEQ from MMSC_WITHTALK_JOIN where ROOMSEQ=?";

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if (c.moveToFirst()) {
                do {
                    list.add(c.getString(0));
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
     * 현재 접속중인 사용자 고유번호 / 이름 / 아이디
     *
     * @param roomseq
     * @return
     * @throws WSException
     */
    public static List<String> getJoinsWithNameWithOutOtherPlace(String roomseq) throws Exception {
        List<String> list = new ArrayList<String>();

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            String query = "select A.TALKERSEQ, B.NAME, B.ID from MMSC_WITHTALK_JOIN"
                    + " as A left join MMSC_FRIENDS as B on A.TALKERSEQ=B.FRIENDSEQ" //
                    + " where ROOMSEQ=?" //
                    + " and ISJOIN='Y'";

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if (c.moveToFirst()) {
                do {
                    String seq = c.getString(0);
                    String name = c.getString(1);
                    String id = c.getString(2);
                    String sum = seq + "\n" + name + "\n" + id;
                    list.add(sum);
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
     * 목록 종류별 읽지 않은 대화 갯수.
     *
     * @param lt
     * @return
     * @throws WSException
     */
    public static int getNotViewCount(WithTalkRoomAdapterManager.WiTalkRoomListType lt) throws Exception {

        int ret = 0;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" count(*) ");
            query.append(" from MMSC_WITHTALK_MESSAGE as A ");
            query.append(" left join MMSC_WITHTALK_ROOM as B ");
            query.append(" \ton A.roomseq=B.roomseq ");

            // 통화로그 조인
            query.append(" left join MMSC_CALL_LOG as C ");
            query.append(" \ton A.roomseq=C.roomseq ");

            query.append(" where isview='N' ");

            // CHAT counts rooms whose kind is not "C" and that have no call-log status, CALLING
            // counts call status "1" and CALLDONE counts "3". Any other list type adds no
            // condition, so every unread row is counted.
            if (lt == WithTalkRoomAdapterManager.WiTalkRoomListType.CHAT) {
                query.append(" and B.ROOMKIND != 'C' ");
                query.append(" and C.STATUS IS NULL ");
            } else if (lt == WithTalkRoomAdapterManager.WiTalkRoomListType.CALLING) {
                query.append(" and C.STATUS = '1'");
            } else if (lt == WithTalkRoomAdapterManager.WiTalkRoomListType.CALLDONE) {
                query.append(" and C.STATUS = '3'");
            }

            c = db.rawQuery(query.toString(), null);
            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ret;

    }

    /**
     * 해당 방에서 보냈으나 상대까지 아직 도착은 안 한 녀석들 아니면 보낼 실패한 녀석들
     *
     * @param roomseq
     * @return
     * @throws WSException
     */
    public static List<WithTalkModel> getMessagesNotCallback(String roomseq) throws Exception {
        ArrayList<WithTalkModel> ar = new ArrayList<WithTalkModel>();

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" MSGSEQ ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ROOMSEQ=?"
                    + " and (SENDSTATUS is null or SENDSTATUS='4' or SENDSTATUS='5') ");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if (c.moveToFirst()) {
                do {
                    String seq = c.getString(0);
                    WithTalkModel wtm = getModelByMsgSeq(seq);
                    ar.add(wtm);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ar;
    }

    /**
     * 해당 방에서 보냈으나 상대까지 아직 도착은 안 한 녀석들 아니면 보낼 실패한 녀석들
     * 제일 마지막 실패한 녀석
     *
     * @param roomseq
     * @return
     * @throws WSException
     */
    public static WithTalkModel getMessagesNotCallbackLast(String roomseq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" MSGSEQ ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ROOMSEQ=?"
                    + " and (SENDSTATUS is null or SENDSTATUS='4' or SENDSTATUS='5') order by SENDDATE"
                    + " desc limit 1");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            WithTalkModel wtm = null;
            if (c.moveToFirst()) {
                do {
                    String seq = c.getString(0);
                    wtm = getModelByMsgSeq(seq);
                } while (c.moveToNext());
            }

            return wtm;
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * 해당 방에서 status로 조회한 모델들을 가져옴.
     *
     * @param roomseq
     * @param status
     * @return
     * @throws WSException
     */
    public static List<WithTalkModel> getMessagesByStatus(String roomseq, String status) throws Exception {
        ArrayList<WithTalkModel> ar = new ArrayList<WithTalkModel>();

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" MSGSEQ ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ROOMSEQ=?" + " and SENDSTATUS=? ");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq), String.valueOf(status)});
            if (c.moveToFirst()) {
                do {
                    String seq = c.getString(0);
                    WithTalkModel wtm = getModelByMsgSeq(seq);
                    ar.add(wtm);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ar;
    }

    /**
     * 해당 방에서 가장 마지막 보낸대화 날짜를 불러옴.
     *
     * @param roomseq
     * @return
     * @throws WSException
     */
    public static String getLastSendDate(String roomseq) throws Exception {
        String ret = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" SENDDATE ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ROOMSEQ=?"
                    + " and senddate is not null and length(SENDDATE) > 9 order by SENDDATE desc limit 1");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if (c.moveToFirst()) {
                ret = c.getString(0);
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ret;
    }


    /**
     * 해당 방에서 다른 메세지 없이 혼자 남은 날짜 메세지를 지운다.
     *
     * @param roomseq
     * @param msgseq
     * @throws WSException
     */
    private static void clearDateMsg(String roomseq, String msgseq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        SQLiteDatabase db2 = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            db2 = wsdb.getWritableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            // SQLite's substr with start 0 returns one character fewer than the length given, so
            // substr(SENDDATE,0,11) yields the first ten characters. The delete below uses the
            // same expression so the two day keys match.
            query.append(" substr(SENDDATE,0,11) as senddate, count(*) as cnt ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ROOMSEQ=? group by substr(SENDDATE,0,11)");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if (c.moveToFirst()) {
                do {
                    String date = c.getString(0);
                    int cnt = c.getInt(1);
                    // When the lone row of a day is an ordinary message, the delete matches
                    // nothing, because it also requires MSGTYPE 04.
                    if (cnt == 1) {
                        db2.delete("MMSC_WITHTALK_MESSAGE",
                                "ROOMSEQ=? AND MSGTYPE=? AND substr(SENDDATE,0,11)=?",
                                new String[]{roomseq, WithTalkModel.MESSAGE_TYPE_CHANGEDATE, date});
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, db2, wsdb);
        }

        return;
    }

    /**
     * Reports whether the room already holds a message with the same sender, SENDMSGSEQ and
     * SENDDATE. All four values must match exactly as text.
     */
    public static boolean hasMessage(String roomSeq, String senderSeq, String sendMsgSeq, String sendDate)
            throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" count(*) ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ");
            query.append(" ROOMSEQ=? ");
            query.append(" and SENDERSEQ=? ");
            query.append(" and SENDMSGSEQ=? ");
            query.append(" and SENDDATE=? ");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomSeq), String.valueOf(senderSeq),
                    String.valueOf(sendMsgSeq), String.valueOf(sendDate)});
            int retnum = 0;
            if (c.moveToFirst()) {
                retnum = c.getInt(0);
            }

            // The value is returned from inside try; the finally block still runs before the
            // caller receives it.
            return retnum != 0;

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * 메세지 수신 상태 설정
     *
     * @param msgseq
     * @param status
     * @throws Exception
     */
    public static void setStatus(String msgseq, String status) throws Exception {
        try {
            setStatus(msgseq, status, false);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 메세지 수신 상태 설정
     *
     * @param msgseq
     * @param status
     * @throws Exception
     */
    public static void setStatus(String[] msgseq, String status) throws Exception {
        try {
            setStatus(StringUtils.join(msgseq, ","), status, true);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * With multi set, msgseq must be a comma-separated list. One placeholder is built per piece so
     * each sequence is bound as its own argument instead of being concatenated into the SQL.
     */
    public static void setStatus(String msgseq, String status, boolean multi) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("SENDSTATUS", status);

            if (multi) {
                // 쉼표로 이어진 MSGSEQ 들을 각각 바인딩
                String[] seqs = msgseq.split(",");
                StringBuilder marks = new StringBuilder();
                for (int i = 0; i < seqs.length; i++) {
                    if (i > 0) {
                        marks.append(",");
                    }
                    marks.append("?");
                }
                db.update("MMSC_WITHTALK_MESSAGE", values, "MSGSEQ in (" + marks + ")", seqs);
            } else {
                db.update("MMSC_WITHTALK_MESSAGE", values, "MSGSEQ=?", new String[]{msgseq});
            }
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * senderseq 와 sendmsgseq가 같은 msgseq 목록 구하기
     *
     * @param sendMsgSeq
     * @param senderSeq
     * @return
     * @throws Exception
     */
    public static List<String> getMsgSeqWithSendMsgSeq(String sendMsgSeq, String senderSeq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        List<String> ret = new ArrayList<String>();

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" MSGSEQ ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ");
            query.append(" SENDERSEQ=? ");
            query.append(" and SENDMSGSEQ=? ");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(senderSeq), String.valueOf(sendMsgSeq)});
            if (c.moveToFirst()) {
                do {
                    ret.add(c.getString(0));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ret;
    }

    /**
     * senderseq 가 같고, sendmsgseq가 주어진 값 이하인 msgseq 목록 구하기
     *
     * @param sendMsgSeq
     * @param senderSeq
     * @return
     * @throws Exception
     */
    public static List<String> getMsgSeqWithSendMsgSeqUnderSenddate(String sendMsgSeq, String senderSeq)
            throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        List<String> ret = new ArrayList<String>();

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" MSGSEQ ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ");
            query.append(" SENDERSEQ=? ");
            query.append(" and SENDMSGSEQ <= ? ");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(senderSeq), String.valueOf(sendMsgSeq)});
            if (c.moveToFirst()) {
                do {
                    ret.add(c.getString(0));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ret;
    }

    /**
     * lastAdapterMsgSeq 보다 큰 msgseq 의 대화를 가져옴.
     *
     * @param roomseq
     * @param lastAdapterMsgSeq
     * @throws Exception
     */
    public static ArrayList<WithTalkModel> getLatestMsgs(String roomseq, String lastAdapterMsgSeq) throws Exception {
        ArrayList<WithTalkModel> chats = new ArrayList<WithTalkModel>();

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" A.* ");
            query.append(" , B.NAME ");
            query.append(" , C.FILEPATH ");
            query.append(" , C.FILEKIND ");
            query.append(" , D.STATUS AS FRIENDSTATUS ");
            query.append(" , ( select count(*) from MMSC_WITHTALK_MESSAGE_RECEIVER where MSGSEQ=A.MSGSEQ ) as READCOUNT ");
            query.append(" from MMSC_WITHTALK_MESSAGE as A ");
            query.append(" left join MMSC_FRIENDS as B on A.SENDERSEQ = B.FRIENDSEQ ");
            query.append(" left join MMSC_WITHTALK_FILES as C on C.ROOMSEQ=A.ROOMSEQ and C.MSGSEQ = A.MSGSEQ ");
            query.append(" left join MMSC_ACCOUNTFRIEND as D on A.SENDERSEQ = D.FRIENDSEQ and D.ACCOUNTSEQ = (select ACCOUNTSEQ from MMSC_WITHTALK_ROOM where ROOMSEQ = A.ROOMSEQ)");
            query.append(" where A.ROOMSEQ=? and A.MSGSEQ > ?"
                    + " order by senddate desc, sendmsgseq desc");

            c = db.rawQuery(query.toString(),
                    new String[]{String.valueOf(roomseq), String.valueOf(lastAdapterMsgSeq)});
            chats = commonCursorAdapter(c);

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return chats;
    }

    /**
     * 메시지 읽음 개수.
     *
     * @param msgseq
     * @throws Exception
     */
    public static int getReadCount(String msgseq) throws Exception {
        int ret = 0;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" count(*) as count ");
            query.append(" from MMSC_WITHTALK_MESSAGE_RECEIVER as A ");
            query.append(" where MSGSEQ = ?");
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});
            if (c.moveToFirst())
                ret = c.getInt(c.getColumnIndex("count"));

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        return ret;
    }

    /**
     * 방금 막 입력한 SENDMSGSEQ 가져오기
     *
     * @param roomseq
     * @return
     * @throws Exception
     */
    public static HashMap<String, List<String>> getReceiverMsgList(String roomseq) throws Exception {
        HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
        List<String> msgseqs = new ArrayList<String>();
        List<String> senderseqs = new ArrayList<String>();

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" MWMR.SENDMSGSEQ, ");
            query.append(" MWM.SENDERSEQ ");
            query.append(" from MMSC_WITHTALK_MESSAGE_RECEIVER as MWMR");
            query.append(" left join MMSC_WITHTALK_MESSAGE as MWM on MWMR.msgseq=MWM.msgseq");
            query.append(" where ");
            query.append(" MWMR.roomseq = ? and MWM.ISSYSTEM<>'Y' order by MWM.SENDMSGSEQ DESC LIMIT 1");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});
            if (c.moveToFirst()) {
                do {
                    msgseqs.add(c.getString(c.getColumnIndex("SENDMSGSEQ")));
                    senderseqs.add(c.getString(c.getColumnIndex("SENDERSEQ")));
                }
                while (c.moveToNext());
            }
            ret.put("msgseqs", msgseqs);
            ret.put("senderseqs", senderseqs);
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ret;
    }

    /**
     * SENDSTATUS 가 0 또는 1 인 메시지의 roomseq와 msgseq 가져오기
     *
     * @return
     * @throws WSException
     */
    public static HashMap<String, String> getNotResponsdLastMsg() throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(" msgseq, roomseq ");
            query.append(" from MMSC_WITHTALK_MESSAGE ");
            query.append(" where ");
            query.append(" SENDSTATUS = '1' or SENDSTATUS = '0' limit 1");

            c = db.rawQuery(query.toString(), null);
            if (c.moveToFirst()) {
                HashMap<String, String> ret = new HashMap<String, String>();
                String msgseq = c.getString(c.getColumnIndex("MSGSEQ"));
                String roomseq = c.getString(c.getColumnIndex("ROOMSEQ"));
                ret.put("msgseq", msgseq);
                ret.put("sendroomseq", roomseq);
                return ret;
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return null;
    }

    /**
     * sqlite_sequence의 값을 newMsgSeq로 변경
     *
     * @param newMsgSeq
     * @throws Exception
     */
    public static void setAutoIncrement(String newMsgSeq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase wdb = null;
        SQLiteDatabase rdb = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            wdb = wsdb.getWritableDatabase();
            rdb = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(" select ");
            // ifnull(max(seq), -1) yields -1 when the table has no sequence row yet. Because of
            // the aggregate, the query always returns exactly one row.
            query.append(" ifnull(max(seq), -1) ");
            query.append(" from SQLITE_SEQUENCE ");
            query.append(" where ");
            query.append(" name = 'MMSC_WITHTALK_MESSAGE'");

            c = rdb.rawQuery(query.toString(), null);
            int seq = 0;
            if (c.moveToFirst()) {
                seq = c.getInt(0);
            }

            if (seq == -1) {
                // insert
                ContentValues insertValues = new ContentValues();
                insertValues.put("seq", newMsgSeq);
                insertValues.put("name", "MMSC_WITHTALK_MESSAGE");
                wdb.insertOrThrow("SQLITE_SEQUENCE", null, insertValues);
            } else if (seq < Integer.parseInt(newMsgSeq)) {
                // update
                ContentValues values = new ContentValues();
                values.put("seq", newMsgSeq);
                wdb.update("SQLITE_SEQUENCE", values, "name=?", new String[]{"MMSC_WITHTALK_MESSAGE"});
            }
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, wdb, rdb, wsdb);
        }
    }

    /**
     * MMSC_WITHTALK_JOIN 의 해당 방, 해당 계정의 ISJOIN 값을 업데이트
     *
     * @param roomSeq    방번호
     * @param accountSeq 나의 계정번호
     * @param status     업데이트 할 값
     * @throws Exception
     */
    public static void updateWithTalkGroupRoomStatus(String roomSeq, String accountSeq, String status) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ISJOIN", status);

            db.update("MMSC_WITHTALK_JOIN", values, "TALKERSEQ=? AND ROOMSEQ=?",
                    new String[]{accountSeq, roomSeq});

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("ISJOIN", status);
            data.inputData("TALKERSEQ", accountSeq);
            data.inputData("ROOMSEQ", roomSeq);
            throw new WSException(e).setExceptionData(data);

        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * 1:1 에서 받는 사람 Seq 가져 오기
     *
     * @param roomseq 방번호
     * @throws Exception
     */
    public static String getSenderAccount(String roomseq) throws Exception {
        String friendSeq = null;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        Cursor c = null;

        StringBuffer query = new StringBuffer();

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            query.append(" SELECT \t  JON.TALKERSEQ ");
            query.append(" FROM  \t  MMSC_WITHTALK_JOIN \tJON");
            query.append(" JOIN \t  MMSC_WITHTALK_ROOM  \tROM");
            query.append(" ON\t\t  JON.ROOMSEQ = ROM.ROOMSEQ");
            query.append(" WHERE \t  JON.ROOMSEQ= ? ");
            query.append(" AND \t      ROM.ROOMKIND='P' ");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(roomseq)});

            if (c.moveToFirst()) {
                friendSeq = c.getString(0);
            }

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);

        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return friendSeq;
    }

    /**
     * 기존 아이템을 수정 할때
     */
    public static WithTalkModel updateItem(WithTalkModel original, WithTalkModel modify) throws Exception {

        try {
            original.setFILEKIND(modify.getFILEKIND());
            original.setFILENAME(modify.getFILENAME());
            original.setFILEPATH(modify.getFILEPATH());
            original.setISFILE(modify.getISFILE());
            original.setISSYSTEM(modify.getISSYSTEM());
            original.setISVIEW(modify.getISVIEW());
            original.setLATITUDE(modify.getLATITUDE());
            original.setLOCALSERVERDATE(modify.getLOCALSERVERDATE());
            original.setLONGITUDE(modify.getLONGITUDE());
            original.setMSGBODY(modify.getMSGBODY());
            original.setMSGSEQ(modify.getMSGSEQ());
            original.setMSGTYPE(modify.getMSGTYPE());
            original.setNAME(modify.getNAME());
            original.setREADCOUNT(modify.getREADCOUNT());
            original.setROOMSEQ(modify.getROOMSEQ());
            original.setSENDDATE(modify.getSENDDATE());
            original.setSENDERSEQ(modify.getSENDERSEQ());
            original.setSENDMSGSEQ(modify.getSENDMSGSEQ());
            original.setSENDPLACE(modify.getSENDPLACE());
            original.setSENDSTATUS(modify.getSENDSTATUS());

        } catch (Exception e) {
            throw new WSException(e);
        }

        return original;

    }

    /**
     * 저장한 데이터 또는 텍스트를 다른 어플리케이션으로 공유 하는 용도
     */
    public static void shareWithTalkContent(Context actvitiyContext, String roomSeq, String msgSeq, boolean isFile, String msgBody) throws WSException {

        try {
            WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(roomSeq, msgSeq);
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);

            File file = null;
            if (isFile) {
                switch (wtfm.getFILEKIND()) {
                    case "WFVF":
                        shareIntent.setType("audio/*");
                        file = new File(wtfm.getFILEPATH());
                        break;
                    case "WFMD":
                    case "WFMD_T":
                        shareIntent.setType("video/*");
                        file = new File(wtfm.getFILEPATH());
                        break;
                    default: {
                        shareIntent.setType("image/*");

                        String filePath = WSUtil.getThumbPathFromPath(wtfm.getFILEPATH(), WithSeaFileType.NORMAL);
                        String filePathS = WSUtil.getThumbPathFromPath(wtfm.getFILEPATH(), WithSeaFileType.TSMALL);
                        String filePathL = WSUtil.getThumbPathFromPath(wtfm.getFILEPATH(), WithSeaFileType.TLARGE);
                        String filePathM = WSUtil.getThumbPathFromPath(wtfm.getFILEPATH(), WithSeaFileType.TMIDDLE);
                        String filePathT = WSUtil.getThumbPathFromPath(wtfm.getFILEPATH(), WithSeaFileType.SATELLITE);

                        // For images, the first variant path that exists on disk is shared,
                        // checked in the order NORMAL, TLARGE, TMIDDLE, TSMALL, SATELLITE.
                        if (new File(filePath).exists())
                            file = new File(filePath);
                        else if (new File(filePathL).exists())
                            file = new File(filePathL);
                        else if (new File(filePathM).exists())
                            file = new File(filePathM);
                        else if (new File(filePathS).exists())
                            file = new File(filePathS);
                        else if (new File(filePathT).exists())
                            file = new File(filePathT);

                    }
                    break;

                }

                // 다른 앱에 공유되는 URI는 content:// 형태이여야 만 해요.
                Uri uri = FileProvider.getUriForFile(actvitiyContext, "com.mellevan.withsea.fileprovider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                // Empty text leaves the intent without a type or extra, and the chooser is still
                // started.
                if (!StringUtils.isEmpty(msgBody)) {
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
                }
            }

            actvitiyContext.startActivity(Intent.createChooser(shareIntent, "select"));
        } catch (Exception e) {
            throw new WSException(e);
        }


    }

    /**
     * Supplies the WSExceptionData view of the message that setExceptionData receives, as 21
     * upper-case keys. FILEKEY, SERVERSTATUS, MACHINEKEY, CLIENTMSGSEQ and ISVIDEOTHUMB are left
     * out.
     */
    @Override
    public HashMap<String, String> getData() {

        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("ROOMSEQ", ROOMSEQ);
        hm.put("MSGSEQ", MSGSEQ);
        hm.put("SENDMSGSEQ", SENDMSGSEQ);
        hm.put("SENDERSEQ", SENDERSEQ);
        hm.put("ISVIEW", ISVIEW);
        hm.put("MSGBODY", MSGBODY);
        hm.put("MSGTYPE", MSGTYPE);
        hm.put("ISSYSTEM", ISSYSTEM);
        hm.put("SENDDATE", SENDDATE);
        hm.put("SENDPLACE", SENDPLACE);
        hm.put("ISFILE", ISFILE);
        hm.put("SENDSTATUS", SENDSTATUS);
        hm.put("LATITUDE", LATITUDE);
        hm.put("LONGITUDE", LONGITUDE);
        hm.put("LOCALSERVERDATE", LOCALSERVERDATE);
        hm.put("NAME", NAME);
        hm.put("READCOUNT", READCOUNT);
        hm.put("FILEPATH", FILEPATH);
        hm.put("FILEKIND", FILEKIND);
        hm.put("FILENAME", FILENAME);
        hm.put("FRIENDSTATUS", FRIENDSTATUS);

        return hm;
    }

    /**
     * Two models are equal when they have the same runtime class and the same MSGSEQ; no other
     * field is compared.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof WithTalkModel)) {
            return false;
        }

        // getMSGSEQ on this object is used as the comparison argument, so a null MSGSEQ on the
        // other object just compares unequal.
        return (obj.getClass() == this.getClass() && ((WithTalkModel) obj).getMSGSEQ().equals(this.getMSGSEQ()));
    }

    /**
     * Consistent with equals because it uses only MSGSEQ. A null MSGSEQ hashes to 89 * 13 = 1157.
     */
    @Override
    public int hashCode() {
        int hash = 13;
        hash = 89 * hash + (this.getMSGSEQ() == null ? 0 : this.getMSGSEQ().hashCode());
        return hash;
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

    public String getISSYSTEM() {
        return ISSYSTEM;
    }

    public void setISSYSTEM(String iSSYSTEM) {
        ISSYSTEM = iSSYSTEM;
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

    public String getISFILE() {
        return ISFILE;
    }

    public void setISFILE(String iSFILE) {
        ISFILE = iSFILE;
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

    public String getSENDMSGSEQ() {
        return SENDMSGSEQ;
    }

    public void setSENDMSGSEQ(String sENDMSGSEQ) {
        SENDMSGSEQ = sENDMSGSEQ;
    }

    public String getMSGTYPE() {
        return MSGTYPE;
    }

    public void setMSGTYPE(String mSGTYPE) {
        MSGTYPE = mSGTYPE;
    }

    public String getREADCOUNT() {
        return READCOUNT;
    }

    public void setREADCOUNT(String rEADCOUNT) {
        READCOUNT = rEADCOUNT;
    }

    public String getFILEPATH() {
        return FILEPATH;
    }

    public void setFILEPATH(String fILEPATH) {
        FILEPATH = fILEPATH;
    }

    public String getFILEKIND() {
        return FILEKIND;
    }

    public void setFILEKIND(String fILEKIND) {
        FILEKIND = fILEKIND;
    }

    public String getFILENAME() {
        return FILENAME;
    }

    public void setFILENAME(String fILENAME) {
        FILENAME = fILENAME;
    }

    public String getFILEKEY() {
        return FILEKEY;
    }

    public void setFILEKEY(String fILEKEY) {
        FILEKEY = fILEKEY;
    }

    public String getFRIENDSTATUS() {
        return FRIENDSTATUS;
    }

    public void setFRIENDSTATUS(String fRIENDSTATUS) {
        FRIENDSTATUS = fRIENDSTATUS;
    }

    public String getSERVERSTATUS() {
        return SERVERSTATUS;
    }

    public void setSERVERSTATUS(String sERVERSTATUS) {
        SERVERSTATUS = sERVERSTATUS;
    }

    public String getMACHINEKEY() {
        return MACHINEKEY;
    }

    public void setMACHINEKEY(String mACHINEKEY) {
        MACHINEKEY = mACHINEKEY;
    }

    public String getCLIENTMSGSEQ() {
        return CLIENTMSGSEQ;
    }

    public void setCLIENTMSGSEQ(String cLIENTMSGSEQ) {
        CLIENTMSGSEQ = cLIENTMSGSEQ;
    }

    public String getISVIDEOTHUMB() {
        return ISVIDEOTHUMB;
    }

    public void setISVIDEOTHUMB(String iSVIDEOTHUMB) {
        ISVIDEOTHUMB = iSVIDEOTHUMB;
    }
}
