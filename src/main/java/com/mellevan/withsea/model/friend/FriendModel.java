/*
 * Persists a user's friend relations in the local SQLite database and carries one friend as a
 * serializable model. Profile rows live in MMSC_FRIENDS and per-account relation rows (nickname,
 * status, favorite and new flags, sharing settings) live in MMSC_ACCOUNTFRIEND. Most queries join
 * the two tables on FRIENDSEQ and limit the result to the account seq held in WSUtil status. The
 * database methods open their own WSDBHelperProxy and release it in finally, except getDataCursor,
 * which returns a live cursor and remembers it per context. makeFriendCache builds two static seq
 * lists that changeStatus and inputFriend keep current and the check methods read.
 */
package com.mellevan.withsea.model.friend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.MemoryCache;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class FriendModel implements WSExceptionData, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Relation status codes, stored as text in MMSC_ACCOUNTFRIEND.STATUS. getDataCursor splices
     * the given code into its SQL without quotes, while getFriendList and getFriendCount wrap it
     * in quotes. changeStatus, makeFriendCache and checkBlockFriendInCache compare against these
     * exact strings.
     */
    public static final String BEFORE = "5";
    public static final String NORMAL = "1";
    public static final String HIDE = "2";
    public static final String BLOCK = "3";
    public static final String EXIT = "6";

    // 위치공유 관련 -------------
    public static final String LOCATION_SHARE_REQUEST_BEFORE = "00"; // 공유아직 신청하지 않음
    public static final String LOCATION_SHARE_REQUEST = "01"; // 공유 신청함
    public static final String LOCATION_SHARE_BEFORE = "02"; // 공유수락 아직 처리 하지 않음
    public static final String LOCATION_SHARE_VIEW = "03"; // 공유수락 위치공유 함
    public static final String LOCATION_SHARE_CANCEL_BEFORE = "04"; // 거부 했다가 아직 처리 하지 않음
    
    /**
     * Stored in MMSC_ACCOUNTFRIEND.LOCATIONSHARE under the constant's name through toString, and
     * read back with valueOf. Renaming a constant makes rows written under the old name fail to
     * load.
     */
    public enum LocationShareStatus {before, request, shared};

    // 멤버 변수 ----------------
    private String FRIENDSEQ = "";
    /**
     * The String fields start as empty strings, so a model built when no row matches reads as
     * empty. The cursor loaders copy SQL NULL straight through, so a loaded field may be null
     * instead of empty.
     */
    private String ACCOUNTSEQ = "";
    private String LASTPLACE = "";
    private String LASTPIK = "";
    private String LASTPLACEDATE = "";
    private String ID = "";
    private String NAME = "";
    private String NICKNAME = "";
    private String PROFILEMESSAGE = "";
    private String STATUS = "";
    private String PHONE_NATION = "";
    private String PHONE = "";
    /**
     * Holds the value of the PHOTOPATH column. getProfilePicWorker uses it as the downloaded
     * file's base name and as the photoCode request parameter, and getData reports it under the
     * PHOTOPATH key.
     */
    private String PHOTOCODE = "";
    private String ISFAVORITE = "";
    /**
     * Only "Y" has an effect: inputFriend and updateFriendInfo then set the relation STATUS to
     * EXIT. None of the loaders in this class fill this field, so only callers set it.
     */
    private String EXITSTATUS = "";
    private String ISPARTNER = "N"; // 선원 구분 값
    private Boolean ISCHECKED = false; // 다른곳에서 사용할 구분 값
    private String ETCDATA = ""; // 더미 데이터
    private String ISNEW = ""; //새친구
    private String ISSOSRECEPT = "N"; // sos description 부분 데이터 수신 대상

    // 설정 및 초기화 ----------------

    private static HashMap<String, Cursor> cursor = new HashMap<String, Cursor>();
    /**
     * Static, so every caller shares it. The last getDataCursor call sets it true for the search
     * query and false for the sectioned list, whichever context made that call.
     */
    private static boolean isSearch = false;
    /**
     * Null until makeFriendCache runs. While it is null, checkBlockFriendInCache queries the
     * database and changeStatus skips cache upkeep. Once it is built, changeStatus adds a seq when
     * it is set to BLOCK and removes the seq on any other status.
     */
    private static List<String> blockedFriendCache = null;
    /**
     * Null until makeFriendCache runs. After that, inputFriend appends each newly inserted friend,
     * and checkHasFriendInCache answers from this list instead of querying MMSC_FRIENDS.
     */
    private static List<String> friendSeqCache = null;

    public FriendModel() {
    }

    /**
     * Loads one friend of the current account by joining the relation row to its profile row. A
     * model is returned even when no row matches; it then carries only the requested seq and the
     * account seq, with every other field left empty. Callers therefore cannot use null to detect
     * absence.
     */
    public static FriendModel getFriendDataBySeq(String seq) throws Exception {

        FriendModel frienddata = null;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            // Read before the query because the account seq is spliced into the SQL text; only the
            // friend seq is bound as a parameter.
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            frienddata = new FriendModel();

            frienddata.setACCOUNTSEQ(accountSeq);
            frienddata.setFRIENDSEQ(seq);

            // The select lists named relation columns from A but all of B.*, so FRIENDSEQ and the
            // other profile columns come from MMSC_FRIENDS. Only the first row is read, so if
            // several rows match, the nickname ordering decides which one is used.
            String query = "SELECT  A._id, A.NICKNAME, A.STATUS, A.ISFAVORITE, A.ISNEW, A.ACCOUNTSEQ, B.*  FROM "
                    + "MMSC_ACCOUNTFRIEND"
                    + " as A left join "
                    + "MMSC_FRIENDS"
                    + " as B on A.FRIENDSEQ=B.FRIENDSEQ  WHERE A.ACCOUNTSEQ="
                    + accountSeq + " and A.FRIENDSEQ=? order by A.NICKNAME asc";

            c = db.rawQuery(query, new String[]{seq});
            // Only the first row is copied. Because MMSC_FRIENDS is left-joined, a relation with
            // no profile row sets FRIENDSEQ and the profile fields to null, replacing the values
            // preset above.
            if (c.moveToFirst()) {
                frienddata.setFRIENDSEQ(c.getString(c
                        .getColumnIndex("FRIENDSEQ")));
                frienddata.setACCOUNTSEQ(c.getString(c
                        .getColumnIndex("ACCOUNTSEQ")));
                frienddata.setLASTPLACE(c.getString(c
                        .getColumnIndex("LASTPLACE")));
                frienddata.setLASTPIK(c.getString(c
                        .getColumnIndex("LASTPIK")));
                frienddata.setLASTPLACEDATE(c.getString(c
                        .getColumnIndex("LASTPLACEDATE")));
                frienddata.setID(c
                        .getString(c.getColumnIndex("ID")));
                frienddata
                        .setNAME(c.getString(c.getColumnIndex("NAME")));
                frienddata.setNICKNAME(c.getString(c
                        .getColumnIndex("NICKNAME")));
                frienddata.setPROFILEMESSAGE(c.getString(c
                        .getColumnIndex("PROFILEMESSAGE")));
                frienddata.setSTATUS(c.getString(c
                        .getColumnIndex("STATUS")));
                frienddata.setPHONE_NATION(c.getString(c
                        .getColumnIndex("PHONE_NATION")));
                frienddata.setPHONE(c.getString(c
                        .getColumnIndex("PHONE")));
                frienddata.setPHOTOCODE(c.getString(c
                        .getColumnIndex("PHOTOPATH")));
                frienddata.setISFAVORITE(c.getString(c
                        .getColumnIndex("ISFAVORITE")));
                frienddata.setISPARTNER(c.getString(c
                        .getColumnIndex("ISPARTNER")));
                frienddata.setISNEW(c.getString(c
                        .getColumnIndex("ISNEW")));
            }

        } catch (Exception e) {
            // The partly filled model is attached to the exception, so the report shows whichever
            // fields were copied before the failure.
            throw new WSException(e).setExceptionData(frienddata);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        return frienddata;
    }

    // 단순 친구 정보만 가져 옴
    private static FriendModel getJustFriendDataBySeq(String seq) throws Exception {

        // Reads the profile row on its own, with no relation columns and no account filter.
        // NICKNAME, STATUS, ISFAVORITE, ISNEW and ACCOUNTSEQ keep their empty defaults.
        // makeFriendWithId uses this to take the profile NAME as the first nickname.
        FriendModel frienddata = null;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            frienddata = new FriendModel();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String query = "SELECT  *  FROM "
                    + "MMSC_FRIENDS"
                    + " "
                    + " WHERE FRIENDSEQ=?";

            c = db.rawQuery(query, new String[]{seq});
            if (c.moveToFirst()) {
                frienddata.setFRIENDSEQ(c.getString(c
                        .getColumnIndex("FRIENDSEQ")));
                frienddata.setLASTPLACE(c.getString(c
                        .getColumnIndex("LASTPLACE")));
                frienddata.setLASTPLACEDATE(c.getString(c
                        .getColumnIndex("LASTPLACEDATE")));
                frienddata.setID(c
                        .getString(c.getColumnIndex("ID")));
                frienddata
                        .setNAME(c.getString(c.getColumnIndex("NAME")));
                frienddata.setPROFILEMESSAGE(c.getString(c
                        .getColumnIndex("PROFILEMESSAGE")));
                frienddata.setPHONE_NATION(c.getString(c
                        .getColumnIndex("PHONE_NATION")));
                frienddata.setPHONE(c.getString(c
                        .getColumnIndex("PHONE")));
                frienddata.setPHOTOCODE(c.getString(c
                        .getColumnIndex("PHOTOPATH")));
                frienddata.setISPARTNER(c.getString(c
                        .getColumnIndex("ISPARTNER")));
            }

        } catch (Exception e) {
            throw new WSException(e).setExceptionData(frienddata);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        return frienddata;
    }

    /**
     * Shorthand for the NORMAL-status list keyed to the application context. Every call through
     * this overload shares one slot in the cursor map and gets the merged self row.
     */
    public static Cursor getDataCursor(boolean search, boolean anotherThread) throws Exception {

        try {
            return getDataCursor(WithSeaApp.getContext(), search, NORMAL, anotherThread);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Builds the friend-list cursor for one status. Without search it returns three blocks (new
     * friends, favorites, then everyone), so one friend can appear up to three times, and for
     * NORMAL the user's own row is put first. With search it returns one plain block. Only rows
     * whose profile has ISPARTNER 'N' are listed. The cursor stays open and is stored under
     * ctx.toString(), and the caller owns it until a later call for the same context closes it.
     */
    public static Cursor getDataCursor(Context ctx, boolean search, String status, boolean anotherThread) throws Exception {

        StringBuffer query = null;
        try {

            // Closes the cursor this context received last time, because the new one replaces it
            // in the map. Callers on another thread pass anotherThread to skip this close, which
            // leaves that earlier cursor open for whoever is reading it. The map entry is still
            // overwritten below.
            if (cursor.get(ctx.toString()) != null && !anotherThread)
                cursor.get(ctx.toString()).close();

            WSDBHelperProxy wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            SQLiteDatabase db = wsdb.getReadableDatabase();

            query = new StringBuffer();

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            // A missing account seq becomes an empty string before it is spliced into the WHERE
            // clauses below.
            if (accountseq == null)
                accountseq = "";

            if (search == false) {
                isSearch = false;
                // The sectioned list is a union of three selects over the same join, wrapped in an
                // outer select. The wrapping lets the final ORDER BY sort on the literal TNEW and
                // TFAVOR columns that each block sets.
                query.append(" select * from (");
                query.append(" select ");
                query.append(" A._id, A.NICKNAME, A.STATUS, A.ISFAVORITE, A.ISNEW, A.ACCOUNTSEQ, B.FRIENDSEQ ,B.LASTPIK,B.LASTPLACE,B.LASTPLACEDATE ,B.ID ,B.NAME ,B.PROFILEMESSAGE ,B.PHONE_NATION ,B.PHONE,B.PHOTOPATH,B.ISPARTNER ");
                query.append(" , A.rowid ");
                // tid is the rowid of the row that sorts first within this block, using the same
                // nickname ordering. Every row in the block therefore carries the id of its
                // block's first row.
                query.append(" , (select SA.rowid from MMSC_ACCOUNTFRIEND as SA");
                query.append(" left join MMSC_FRIENDS as SB on SA.FRIENDSEQ = SB.FRIENDSEQ");
                query.append(" where SA.ACCOUNTSEQ=");
                query.append(accountseq);
                query.append(" and SA.STATUS=");
                query.append(status);
                query.append(" and SA.ISNEW='Y' and SB.ISPARTNER='N' order by ");
                // Nicknames that start with a character between 'ㄱ' and '힣' sort first, then those
                // that start with a Latin letter of either case, then everything else. Within a
                // group, the plain nickname order applies.
                query.append("       CASE WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'ㄱ' AND '힣' THEN 1 ");
                query.append("            WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'a' AND 'z' THEN 2 ");
                query.append("            WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'A' AND 'Z' THEN 2 ELSE 3 END asc, SA.NICKNAME asc ");
                query.append("       limit 1 ) as tid ");
                // These literal markers tell which block a row came from. SEARCH 'n' separates
                // these rows from the search query's rows, which carry 'y'.
                query.append(" ,'y' as TNEW ");
                query.append(" ,'n' as TFAVOR ");
                query.append(" ,'n' as SEARCH ");
                query.append(" from MMSC_ACCOUNTFRIEND as A left join MMSC_FRIENDS as B on A.FRIENDSEQ = B.FRIENDSEQ ");
                query.append(" where A.ACCOUNTSEQ=");
                query.append(accountseq);
                query.append(" and A.STATUS=");
                query.append(status);
                query.append(" and A.ISNEW='Y' and B.ISPARTNER='N'");
                // UNION ALL keeps duplicates. A new friend who is also a favorite shows up in all
                // three blocks with the same _id but different TNEW and TFAVOR values.
                query.append(" union all ");
                query.append(" select ");
                query.append(" A._id, A.NICKNAME, A.STATUS, A.ISFAVORITE, A.ISNEW, A.ACCOUNTSEQ, B.FRIENDSEQ ,B.LASTPIK,B.LASTPLACE,B.LASTPLACEDATE ,B.ID ,B.NAME ,B.PROFILEMESSAGE ,B.PHONE_NATION ,B.PHONE,B.PHOTOPATH,B.ISPARTNER ");
                query.append(" , A.rowid ");
                query.append(" , (select SA.rowid from MMSC_ACCOUNTFRIEND as SA");
                query.append(" left join MMSC_FRIENDS as SB on SA.FRIENDSEQ = SB.FRIENDSEQ");
                query.append(" where SA.ACCOUNTSEQ=");
                query.append(accountseq);
                query.append(" and SA.STATUS=");
                query.append(status);
                query.append(" and SA.ISFAVORITE='Y' and SB.ISPARTNER='N' order by ");
                query.append("       CASE WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'ㄱ' AND '힣' THEN 1 ");
                query.append("            WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'a' AND 'z' THEN 2 ");
                query.append("            WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'A' AND 'Z' THEN 2 ELSE 3 END asc, SA.NICKNAME asc ");
                query.append("       limit 1 ) as tid ");

                query.append(" ,'n' as TNEW ");
                query.append(" ,'y' as TFAVOR ");
                query.append(" ,'n' as SEARCH ");
                query.append(" from MMSC_ACCOUNTFRIEND as A left join MMSC_FRIENDS as B on A.FRIENDSEQ = B.FRIENDSEQ ");
                query.append(" where A.ACCOUNTSEQ=");
                query.append(accountseq);
                query.append(" and A.STATUS=");
                query.append(status);
                query.append(" and A.ISFAVORITE='Y' and B.ISPARTNER='N'");
                query.append(" union all ");
                query.append(" select ");
                query.append(" A._id, A.NICKNAME, A.STATUS, A.ISFAVORITE, A.ISNEW, A.ACCOUNTSEQ, B.FRIENDSEQ ,B.LASTPIK,B.LASTPLACE,B.LASTPLACEDATE ,B.ID ,B.NAME ,B.PROFILEMESSAGE ,B.PHONE_NATION ,B.PHONE,B.PHOTOPATH,B.ISPARTNER ");
                query.append(" , A.rowid ");
                query.append(" , (select SA.rowid from MMSC_ACCOUNTFRIEND as SA");
                query.append(" left join MMSC_FRIENDS as SB on SA.FRIENDSEQ = SB.FRIENDSEQ");
                query.append(" where SA.ACCOUNTSEQ=");
                query.append(accountseq);
                query.append(" and SA.STATUS=");
                query.append(status);
                query.append(" and SB.ISPARTNER='N' order by ");
                query.append("       CASE WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'ㄱ' AND '힣' THEN 1 ");
                query.append("            WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'a' AND 'z' THEN 2 ");
                query.append("            WHEN substr(SA.NICKNAME, 1, 1) BETWEEN 'A' AND 'Z' THEN 2 ELSE 3 END asc, SA.NICKNAME asc ");
                query.append("       limit 1 ) as tid ");

                query.append(" ,'n' as TNEW ");
                query.append(" ,'n' as TFAVOR ");
                query.append(" ,'n' as SEARCH ");
                query.append(" from MMSC_ACCOUNTFRIEND as A left join MMSC_FRIENDS as B on A.FRIENDSEQ = B.FRIENDSEQ ");
                query.append(" where A.ACCOUNTSEQ=");
                query.append(accountseq);
                query.append(" and A.STATUS=");
                query.append(status);
                // The last block has no ISNEW or ISFAVORITE filter, so it lists every matching
                // friend, including those already shown in the blocks above.
                query.append(" and B.ISPARTNER='N' ");
                query.append(" ) ");

                // Because 'y' sorts after 'n', sorting TNEW and then TFAVOR in descending order
                // gives the new block first, then the favorite block, then the full block. For
                // example, a friend nicknamed 'b' who is new and a favorite gets the rows
                // ('y','n'), ('n','y') and ('n','n'), in that order.
                query.append(" order by ");
                query.append(" TNEW desc, ");
                query.append(" TFAVOR desc, ");
                query.append("  CASE WHEN substr(NICKNAME, 1, 1) BETWEEN 'ㄱ' AND '힣' THEN 1 ");
                query.append("       WHEN substr(NICKNAME, 1, 1) BETWEEN 'a' AND 'z' THEN 2 ");
                query.append("       WHEN substr(NICKNAME, 1, 1) BETWEEN 'A' AND 'Z' THEN 2 ELSE 3 END asc, ");
                query.append(" NICKNAME asc ");

            } else {
                // Search mode lists the same filtered friends once, ordered by the same nickname
                // grouping, and records the mode in the static isSearch flag.
                isSearch = true;

                query.append(" select ");
                query.append(" A._id, A.NICKNAME, A.STATUS, A.ISFAVORITE, A.ISNEW, A.ACCOUNTSEQ, B.FRIENDSEQ ,B.LASTPIK,B.LASTPLACE,B.LASTPLACEDATE ,B.ID ,B.NAME ,B.PROFILEMESSAGE ,B.PHONE_NATION ,B.PHONE,B.PHOTOPATH,B.ISPARTNER ");
                query.append(" , A.rowid as rowid ");
                // The placeholder values give both modes the same column names. tid sits at a
                // different position than in the sectioned query, so read these columns by name.
                query.append(" ,'x' as TNEW ");
                query.append(" ,'x' as TFAVOR ");
                query.append(" ,'x' as tid ");
                query.append(" ,'y' as SEARCH ");
                query.append(" from MMSC_ACCOUNTFRIEND as A left join MMSC_FRIENDS as B on A.FRIENDSEQ = B.FRIENDSEQ ");
                query.append(" where A.ACCOUNTSEQ=");
                query.append(accountseq);
                query.append(" and A.STATUS=");
                query.append(status);
                query.append(" and B.ISPARTNER='N' ");
                query.append(" order by ");
                query.append(" CASE WHEN substr(A.NICKNAME, 1, 1) BETWEEN 'ㄱ' AND '힣' THEN 1 ");
                query.append("      WHEN substr(A.NICKNAME, 1, 1) BETWEEN 'a' AND 'z' THEN 2 ");
                query.append("      WHEN substr(A.NICKNAME, 1, 1) BETWEEN 'A' AND 'Z' THEN 2 ELSE 3 END asc, A.NICKNAME asc");

            }

            // The query has no bound arguments, because the account seq and status are already
            // part of the text.
            Cursor c = db.rawQuery(query.toString(), null);

            // The raw query cursor is stored, not the merged one, so the close on a later call
            // acts on the query cursor.
            cursor.put(ctx.toString(), c);

            // The self row is added only for the sectioned NORMAL list, never for searches or
            // other statuses.
            if (search == false && status.equals(FriendModel.NORMAL)) {
                // + 나 자신
                String[] matrixColumns = {};

                // Copies the query's column names in order, so the self row can be read with the
                // same column names and positions as the query rows.
                for (final String colName : c.getColumnNames()) {
                    matrixColumns = (String[]) ArrayUtils.add(matrixColumns, colName);
                }
                // Loads the signed-in user's own profile to build the self row.
                MemberModel mm = MemberModel.getMemberInfoBySeq(accountseq);

                // 나자신 추가
                final MatrixCursor extras = new MatrixCursor(matrixColumns);
                // The values follow the query's column order one for one. They are: _id -1, the
                // user's name as nickname, NORMAL, not favorite, not new, the account seq as both
                // ACCOUNTSEQ and FRIENDSEQ, empty location fields, the profile fields, and
                // ISPARTNER 'N'. Then come '0' for rowid and tid, and 'n' for TNEW, TFAVOR and
                // SEARCH. Adding or reordering a selected column means updating this array at the
                // same position.
                extras.addRow(new String[]{"-1",
                        mm.getNAME(),
                        FriendModel.NORMAL,
                        "N",
                        "N",
                        accountseq,
                        accountseq,
                        "",
                        "",
                        "",
                        mm.getID(),
                        mm.getNAME(),
                        mm.getPROFILEMESSAGE(),
                        mm.getPHONE_NATION(),
                        mm.getPHONE(),
                        mm.getPHOTO(),
                        "N",
                        "0", "0", "n", "n", "n"});

                // The self row is placed before the query rows, so it is position 0 of the
                // returned cursor.
                final Cursor[] cursors = {extras, c};
                c = new MergeCursor(cursors); // new Cursor.
            }
            return c;
        } catch (Exception e) {
            // The query text built so far is attached when there is one. query is null only if the
            // failure happened before the builder was created.
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            if (query != null) {
                data.inputData("query", query.toString());
            }
            throw new WSException(e).setExceptionData(data);
        }
    }

    /**
     * Defaults to non-partner friends only.
     */
    public static List<FriendModel> getFriendList(String status) throws Exception {
        try {
            return getFriendList(status, "N");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns the current account's friends as models, sorted by nickname. A null status means
     * every status. A null or "A" isPartner means partners and non-partners alike; any other value
     * must match ISPARTNER exactly, for example "N" for ordinary friends.
     */
    public static List<FriendModel> getFriendList(String status, String isPartner)
            throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        List<FriendModel> list = null;
        Cursor c = null;

        try {
            list = new ArrayList<FriendModel>();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            String status_where = "";

            if (status == null) {// status가 null이면 전체 상태 표시
                status_where = "";
            } else {
                status_where = " and A.STATUS='" + status + "' ";
            }

            StringBuilder query = new StringBuilder();
            query.append(" select ");
            query.append(" A._id, A.NICKNAME, A.STATUS, A.ISFAVORITE, A.ISNEW, A.ACCOUNTSEQ, B.* ");
            query.append(" from MMSC_ACCOUNTFRIEND as A left join MMSC_FRIENDS as B on A.FRIENDSEQ = B.FRIENDSEQ ");
            query.append(" where A.ACCOUNTSEQ='");
            query.append(accountseq);
            query.append("' ");

            if (isPartner != null && !isPartner.equals("A")) {
                query.append(" and B.ISPARTNER='");
                query.append(isPartner);
                query.append("' ");
            }

            query.append(status_where);
            query.append(" order by A.NICKNAME ASC ");

            // Each row becomes a model through getModelByCursor, which reads columns by name from
            // the relation columns and B.* selected above.
            c = db.rawQuery(query.toString(), null);

            if (c.moveToFirst()) {
                do {
                    list.add(getModelByCursor(c));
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
     * Returns the seq of every friend relation of the current account, whatever its status, with
     * no ORDER BY.
     */
    public static List<String> getFriendSeqList() throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        List<String> list = null;
        Cursor c = null;

        try {
            list = new ArrayList<String>();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            String query = " select "
                    + " FRIENDSEQ "
                    + " from "
                    + "MMSC_ACCOUNTFRIEND"
                    + " "
                    + " where ACCOUNTSEQ=" + accountseq;

            c = db.rawQuery(query, null);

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
     * Returns friends whose last reported PIK equals the user's own current PIK, limited to NORMAL
     * status ('1') and non-partner profiles.
     */
    public static List<String> getFriendSeqListInSameBoundary() throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        List<String> list = null;
        Cursor c = null;

        try {
            list = new ArrayList<String>();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String pik = WSUtil.getStatus(WSStatusTypeEnum.pik);

            // The inner join drops profiles that have no relation row. Unlike most queries here,
            // this one does not limit rows to the current account.
            String query = " select "
                    + " MF.FRIENDSEQ "
                    + " from "
                    + "MMSC_FRIENDS"
                    + " as MF join "
                    + "MMSC_ACCOUNTFRIEND"
                    + " as MA on MF.FRIENDSEQ = MA.FRIENDSEQ "
                    + " where MF.LASTPIK = '"
                    + pik
                    + "' and MA.STATUS='1' and ISPARTNER='N'";

            c = db.rawQuery(query, null);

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
     * Expects the cursor to be positioned on a row and to expose, by name, every column read
     * below, as the getFriendList query does. LASTPIK is not read, so models built here keep it
     * empty.
     */
    public static FriendModel getModelByCursor(Cursor c) throws WSException {
        FriendModel fm = new FriendModel();
        try {
            fm.setFRIENDSEQ(c.getString(c
                    .getColumnIndex("FRIENDSEQ")));
            fm.setACCOUNTSEQ(c.getString(c
                    .getColumnIndex("ACCOUNTSEQ")));
            fm.setLASTPLACE(c.getString(c
                    .getColumnIndex("LASTPLACE")));
            fm.setLASTPLACEDATE(c.getString(c
                    .getColumnIndex("LASTPLACEDATE")));
            fm.setID(c.getString(c.getColumnIndex("ID")));
            fm.setNAME(c.getString(c.getColumnIndex("NAME")));
            fm.setNICKNAME(c.getString(c.getColumnIndex("NICKNAME")));
            fm.setPROFILEMESSAGE(c.getString(c
                    .getColumnIndex("PROFILEMESSAGE")));
            fm.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
            fm.setPHONE_NATION(c.getString(c
                    .getColumnIndex("PHONE_NATION")));
            fm.setPHONE(c.getString(c.getColumnIndex("PHONE")));
            fm.setPHOTOCODE(c.getString(c.getColumnIndex("PHOTOPATH")));
            fm.setISFAVORITE(c.getString(c.getColumnIndex("ISFAVORITE")));
            fm.setISPARTNER(c.getString(c.getColumnIndex("ISPARTNER")));
            fm.setISNEW(c.getString(c.getColumnIndex("ISNEW")));

            return fm;
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(fm);
        }
    }

    /**
     * Flips the favorite flag of one friend of the current account in a single UPDATE, so no read
     * is needed first.
     */
    public static void toggleFavorite(String fseq) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        StringBuilder query = new StringBuilder();
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            query.append("update ");
            query.append("MMSC_ACCOUNTFRIEND");
            query.append(" set ISFAVORITE=");
            // Only 'Y' becomes 'N'; 'N', NULL or any other value becomes 'Y'. Two calls on a NULL
            // flag give 'Y' and then 'N'.
            query.append("case when ISFAVORITE='Y' then 'N' else 'Y' end");
            query.append(" where ACCOUNTSEQ='");
            query.append(accountseq);
            query.append("' and FRIENDSEQ=?");

            db.execSQL(query.toString(), new Object[]{fseq});
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Sets one relation's status for the current account and keeps the blocked-friend cache in
     * step when that cache exists. Moving a friend from BEFORE to NORMAL also marks the relation
     * as new.
     */
    public static void changeStatus(String fseq, String status) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            ContentValues content = new ContentValues();
            // The BEFORE check below reads the stored status through getFriendDataBySeq, on its
            // own connection, before the update runs. If it ran after the update, it would always
            // see the new value.
            content.put("STATUS", status);

            // 숨겨진 친구(before) 표시(1)시 신친구(new) 처리
            if (FriendModel.BEFORE.equals(FriendModel.getFriendDataBySeq(fseq).getSTATUS()) && FriendModel.NORMAL.equals(status)) {
                content.put("ISNEW", "Y");
            }

            // Updates no row, without raising an error, when the relation does not exist for this
            // account.
            db.update("MMSC_ACCOUNTFRIEND", content,
                    " ACCOUNTSEQ=? AND " + "FRIENDSEQ" + "=? ",
                    new String[]{accountseq, fseq});

            // Cache upkeep runs only after the update succeeded. A BLOCK status adds the seq once.
            // Any other status removes the seq if present, so unblocking through NORMAL or HIDE
            // clears it.
            if (fseq != null && blockedFriendCache != null && status.equals(FriendModel.BLOCK)) {
                if (!blockedFriendCache.contains(fseq))
                    blockedFriendCache.add(fseq);
            } else if (fseq != null && blockedFriendCache != null && blockedFriendCache.contains(fseq)) {
                blockedFriendCache.remove(fseq);
            }

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("fseq", fseq);
            data.inputData("status", status);
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Only this account's relation row changes; other accounts' nicknames for the same friend are
     * left as they are.
     */
    public static void changeName(String fseq, String name) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        StringBuilder query = new StringBuilder();
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            query.append("update ");
            query.append("MMSC_ACCOUNTFRIEND");
            query.append(" set NICKNAME=?");
            query.append(" where ACCOUNTSEQ='");
            query.append(accountseq);
            query.append("' and FRIENDSEQ=?");

            // 닉네임은 사용자 입력이므로 바인딩 처리
            db.execSQL(query.toString(), new Object[]{name, fseq});
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * 친구 등록 메소드
     */
    public static void inputFriend(FriendModel friendModel) throws Exception {
        // Inserts or refreshes a friend received as a model. An empty FRIENDSEQ, or a friend equal
        // to its own account, is ignored. If the current account already has the relation, the
        // profile row is updated in place and the relation only changes status, nickname or exit
        // state. Otherwise a profile row and a relation row are both inserted.
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            // 친구 SEQ 가 입력되지 않은 데이터는 의미 있는 데이터가 아님
            if (friendModel.getFRIENDSEQ().isEmpty()) {
                return;
            }

            // 자기 자신과 친구인 경우
            if (friendModel.getACCOUNTSEQ().equals(friendModel.getFRIENDSEQ()) == true) {
                return;
            }

            if (isExistAccountFriend(friendModel.getFRIENDSEQ())) {

                // 기존 친구에게 친구신청을 받은 경우 - (새로운 상태) 바로 친구 리스트에 포함하기
                if (friendModel.getSTATUS().equals(FriendModel.NORMAL)) {
                    // changeStatus runs on its own connection, and for a relation still in BEFORE
                    // it also sets ISNEW to 'Y'. Any other incoming status leaves the stored
                    // status as it is.
                    changeStatus(friendModel.getFRIENDSEQ(), friendModel.getSTATUS());
                }

                ContentValues values = new ContentValues();
                values.put("FRIENDSEQ", friendModel.getFRIENDSEQ());
                values.put("LASTPLACE", friendModel.getLASTPLACE());
                // A null LASTPIK is left out, so the update keeps the stored value instead of
                // clearing it. The other location fields are written even when they are empty.
                if (friendModel.getLASTPIK() != null) {
                    values.put("LASTPIK", friendModel.getLASTPIK());
                }
                values.put("LASTPLACEDATE", friendModel.getLASTPLACEDATE());
                values.put("ID", friendModel.getID());
                values.put("NAME", friendModel.getNAME());
                values.put("PROFILEMESSAGE", friendModel.getPROFILEMESSAGE());
                values.put("PHONE_NATION", friendModel.getPHONE_NATION());
                values.put("PHONE", friendModel.getPHONE());
                values.put("PHOTOPATH", friendModel.getPHOTOCODE());
                values.put("ISPARTNER", friendModel.getISPARTNER());

                // The profile row is matched by friendseq alone, with no account column in the
                // condition.
                db.update("MMSC_FRIENDS", values, "friendseq=?",
                        new String[]{friendModel.getFRIENDSEQ()});

                // 닉네임 수정 및 탈퇴상태 변경 처리
                if (!StringUtils.isEmpty(friendModel.getNICKNAME()) || friendModel.getEXITSTATUS().equals("Y")) {
                    // Both changes go into one UPDATE. An empty nickname is skipped, so a model
                    // without one never blanks the stored nickname. This update uses the model's
                    // ACCOUNTSEQ, not the account seq from status.
                    ContentValues contentValues = new ContentValues();
                    if(!TextUtils.isEmpty(friendModel.getNICKNAME()))
                        contentValues.put("NICKNAME", friendModel.getNICKNAME());
                    if (friendModel.getEXITSTATUS().equals("Y"))
                        contentValues.put("STATUS", FriendModel.EXIT);
                    db.update("MMSC_ACCOUNTFRIEND", contentValues,
                            "friendseq=? and accountseq = ?",
                            new String[]{friendModel.getFRIENDSEQ(), friendModel.getACCOUNTSEQ()});
                }
            } else {
                // A new relation writes the profile row first, then the relation row with the
                // model's nickname, status, favorite flag and new flag as given.
                ContentValues values = new ContentValues();
                values.put("FRIENDSEQ", friendModel.getFRIENDSEQ());
                if (friendModel.getLASTPIK() != null) {
                    values.put("LASTPIK", friendModel.getLASTPIK());
                }
                values.put("LASTPLACE", friendModel.getLASTPLACE());
                values.put("LASTPLACEDATE", friendModel.getLASTPLACEDATE());
                values.put("ID", friendModel.getID());
                values.put("NAME", friendModel.getNAME());
                values.put("PROFILEMESSAGE", friendModel.getPROFILEMESSAGE());
                values.put("PHONE_NATION", friendModel.getPHONE_NATION());
                values.put("PHONE", friendModel.getPHONE());
                values.put("PHOTOPATH", friendModel.getPHOTOCODE());
                values.put("ISPARTNER", friendModel.getISPARTNER());

                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint error. A
                // failed profile insert therefore does not stop the relation insert that follows.
                db.insert("MMSC_FRIENDS", null, values);

                ContentValues values1 = new ContentValues();
                values1.put("FRIENDSEQ", friendModel.getFRIENDSEQ());
                values1.put("ACCOUNTSEQ", friendModel.getACCOUNTSEQ());
                values1.put("NICKNAME", friendModel.getNICKNAME());
                values1.put("STATUS", friendModel.getSTATUS());
                values1.put("ISFAVORITE", friendModel.getISFAVORITE());
                values1.put("ISNEW", friendModel.getISNEW());

                db.insert("MMSC_ACCOUNTFRIEND", null, values1);

                // 화면 리로딩 최소화를 위한 친구 목록 메모리 유지
                if (friendSeqCache != null) {
                    // Appended only when makeFriendCache has already built the list.
                    // checkHasFriendInCache then sees the new friend without a rebuild.
                    friendSeqCache.add(friendModel.getFRIENDSEQ());
                }
            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(friendModel);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Checks MMSC_FRIENDS for any of the given seqs, across all accounts. fseq may be a
     * comma-separated list: "4, 9" becomes two bound arguments in FRIENDSEQ in (?,?), and the
     * result is true when at least one profile row matches.
     */
    public static boolean isExistFriend(String fseq) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        StringBuilder query = new StringBuilder();
        Cursor c = null;
        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            query.append(" select ");
            query.append(" count(*) ");
            query.append(" from ");
            String[] seqArgs = splitSeqList(fseq);
            query.append(" MMSC_FRIENDS ");
            query.append(" where ");
            query.append(" FRIENDSEQ in (" + makePlaceholders(seqArgs.length) + ") ");

            c = db.rawQuery(query.toString(), seqArgs);
            int retnum = 0;
            if (c.moveToFirst()) {
                retnum = c.getInt(0);
            }
            return retnum != 0 ? true : false;
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * Finds a profile by its ID and returns its FRIENDSEQ, or null when none matches. If several
     * profiles share the ID, whichever row SQLite returns first wins.
     */
    public static String getFriendSeqById(String fid) throws Exception {

        String fseq = null;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        StringBuilder query = new StringBuilder();
        Cursor c = null;
        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            query.append(" select ");
            query.append(" FRIENDSEQ ");
            query.append(" from ");
            query.append(" MMSC_FRIENDS ");
            query.append(" where ");
            query.append(" ID = ? ");

            c = db.rawQuery(query.toString(), new String[]{fid});

            if (c.moveToFirst()) {
                fseq = c.getString(0);
            }

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        return fseq;
    }

    /**
     * fid is compared with FRIENDSEQ. If the current account already has a relation with a
     * non-empty status, that status is returned unchanged. Otherwise a NORMAL, new, non-favorite
     * relation is inserted with the profile NAME as its nickname, and "NEW" is returned.
     */
    public static String makeFriendWithId(String fid) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        StringBuilder query = new StringBuilder();
        Cursor c = null;
        String retstatus = null;

        try {

            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);


            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            query.append(" select ");
            query.append(" STATUS ");
            query.append(" from ");
            query.append(" MMSC_ACCOUNTFRIEND ");
            query.append(" where ");
            query.append(" ACCOUNTSEQ = '" + accountSeq + "' and FRIENDSEQ=? ");

            c = db.rawQuery(query.toString(), new String[]{fid});

            if (c.moveToFirst()) {
                retstatus = c.getString(0);
            }

            // 이미 친구로 등록되어 있는 씨아이디
            if (retstatus != null && !retstatus.isEmpty()) {
                return retstatus;
            }

            // 등록된 친구의 프로파일 정보 가져오기.
            FriendModel fm = FriendModel.getJustFriendDataBySeq(fid);

            // getJustFriendDataBySeq returns a model even when there is no profile row. In that
            // case NAME is its empty default and the nickname is stored empty.
            ContentValues values = new ContentValues();
            values.put("FRIENDSEQ", fid);
            values.put("ACCOUNTSEQ", accountSeq);
            values.put("NICKNAME", fm.getNAME());
            values.put("STATUS", FriendModel.NORMAL);
            values.put("ISFAVORITE", "N");
            values.put("ISNEW", "Y");

            db.insert("MMSC_ACCOUNTFRIEND", null, values);

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        // "NEW" tells callers that the insert path ran, as opposed to one of the status codes
        // returned above.
        return "NEW";
    }

    /**
     * The same comma-list check as isExistFriend, but against MMSC_ACCOUNTFRIEND and only for the
     * current account. inputFriend uses it to choose between update and insert.
     */
    public static boolean isExistAccountFriend(String fseq) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        StringBuilder query = new StringBuilder();
        Cursor c = null;
        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            query.append(" select ");
            query.append(" count(*) ");
            query.append(" from ");
            query.append(" MMSC_ACCOUNTFRIEND ");
            query.append(" where ");
            String[] seqArgs = splitSeqList(fseq);
            query.append(" FRIENDSEQ in (" + makePlaceholders(seqArgs.length) + ") and ACCOUNTSEQ='"+accountseq+"'");

            c = db.rawQuery(query.toString(), seqArgs);
            int retnum = 0;
            if (c.moveToFirst()) {
                retnum = c.getInt(0);
            }
            return retnum != 0 ? true : false;
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * Defaults to non-partner friends.
     */
    public static int getFriendCount(String status) throws Exception {
        try {
            return getFriendCount(status, "N");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Counts the current account's friends with the given status and ISPARTNER value, both matched
     * exactly as quoted text. A relation without a profile row has a NULL ISPARTNER after the left
     * join, so it is never counted.
     */
    public static int getFriendCount(String status, String isPartner) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        StringBuilder query = new StringBuilder();
        Cursor c = null;
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            query.append(" select count(*) ");
            query.append(" from ");
            query.append(" MMSC_ACCOUNTFRIEND as A left join MMSC_FRIENDS as B on A.FRIENDSEQ = B.FRIENDSEQ ");
            query.append(" where ");
            query.append(" A.STATUS = '" + status + "' and A.ACCOUNTSEQ='" + accountseq + "' and B.ISPARTNER='" + isPartner + "'");

            c = db.rawQuery(query.toString(), null);
            int retnum = 0;
            if (c.moveToFirst()) {
                retnum = c.getInt(0);
            }
            return retnum;
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * seq 보다 더 큰 데이터 하나 가져오기
     */
    public static String getOneFriendSeqLarge(String standardFriendSeq) throws Exception {
        // Returns the smallest relation FRIENDSEQ greater than the given one, or null when none is
        // larger. Feeding each result back into the next call walks the distinct seqs in the
        // column's sort order. The query has no account filter.
        String fseq = null;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        StringBuilder query = new StringBuilder();
        Cursor c = null;
        try {

            // A null or empty seed becomes "0", so the first call returns the lowest seq above it.
            String seq = standardFriendSeq == null || standardFriendSeq.equals("") ? "0" : standardFriendSeq;

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            query.append(" select ");
            query.append(" FRIENDSEQ ");
            query.append(" from ");
            query.append(" MMSC_ACCOUNTFRIEND ");
            query.append(" where ");
            query.append(" FRIENDSEQ > ? order by FRIENDSEQ asc limit 1");

            c = db.rawQuery(query.toString(), new String[]{seq});

            if (c.moveToFirst()) {
                fseq = c.getString(0);
            }

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        return fseq;
    }

    /**
     * 친구 프로파일 사진 가져오기
     */
    public static Bitmap getProfilePic(String friendseq) throws WSException {
        // Ordinary friends fall back to the shared default avatar when no downloaded picture
        // exists.
        try {
            return getProfilePicByKind(friendseq, "N");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 선원 프로파일 사진 가져오기
     */
    public static Bitmap getPartnerProfilePic(String friendseq) throws WSException {
        // Partners fall back to one of five partner drawables, chosen from the seq.
        try {
            return getProfilePicByKind(friendseq, "P");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Finds a friend's picture in three steps: the memory cache, then the first file in the
     * friend's internal thumb_small folder, then a default drawable for the given kind, "N" or
     * "P". Whatever is found, including a default, is cached. A picture downloaded later is only
     * seen once that cache entry is replaced.
     */
    private static Bitmap getProfilePicByKind(String friendseq, String kind)
            throws WSException {
        Bitmap bm = null;

        MemoryCache cache = MemoryCache.getMemoryCache();
        try {

            // The key holds only the seq, so ordinary and partner lookups for the same seq share
            // one entry.
            bm = cache.get("friend" + friendseq);
            if (bm != null)
                return bm;

            // java.io.File collapses the doubled slash, so this is the same folder that
            // getProfilePicWorker downloads into.
            String path = FileHelper.getInternalFilePath("/profile/"
                    + friendseq + "//thumb_small");
            File f = new File(path);
            // Creating the folder when it is missing means listFiles below sees a directory. Any
            // file in it is taken as the picture, because getProfilePicWorker empties the folder
            // before each download.
            if (!f.isDirectory())
                f.mkdirs();

            File files[] = f.listFiles();
            if (files.length > 0)
                bm = BitmapFactory.decodeFile(files[0].getAbsolutePath());
            else
                bm = kind.equals("P") ? FriendModel.getRandomPartnerPicByFriendSeq(friendseq)
                        : FriendModel.getRandomPicByFriendSeq(friendseq);

            // decodeFile returns null for an unreadable or non-image file, so this second fallback
            // still gives a default picture.
            if (bm == null) {

                if (kind.equals("N")) {
                    bm = FriendModel.getRandomPicByFriendSeq(friendseq);
                } else if (kind.equals("P")) {
                    bm = FriendModel.getRandomPartnerPicByFriendSeq(friendseq);
                }
            }
            cache.put("friend" + friendseq, bm);
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("friendseq", friendseq);
            throw new WSException(e).setExceptionData(data);
        }
        return bm;
    }

    /**
     * seq 에 해당하는 기본 이미지 하나 생성
     */
    public static Bitmap getRandomPicByFriendSeq(String friendSeq) throws WSException {
        // Decodes the default avatar resource. A non-numeric seq fails in the id lookup and
        // arrives here as a WSException.
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeResource(WithSeaApp.getContext()
                    .getResources(), FriendModel.getRandomPicDrawableByFriendSeq(friendSeq));
        } catch (Exception e) {
            throw new WSException(e);
        }
        return bm;
    }

    /**
     * seq 에 해당하는 기본 이미지 Drawable id (숫자가 아닌 seq 는 예외)
     */
    public static int getRandomPicDrawableByFriendSeq(String friendSeq) throws WSException {
        int ret;
        try {
            ret = Integer.parseInt(friendSeq) % 5;
            ret = R.drawable.avatar;
        } catch (Exception e) {
            throw new WSException(e);
        }
        return ret;
    }

    /**
     * seq 에 해당하는 선원 기본 이미지 하나 생성
     */

    private static Bitmap getRandomPartnerPicByFriendSeq(String friendSeq) throws WSException {
        // Works like getRandomPicByFriendSeq, but decodes a partner drawable chosen from the seq.
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeResource(WithSeaApp.getContext().getResources(),
                    FriendModel.getRandomPartnerPicDrawableByFriendSeq(friendSeq));
        } catch (Exception e) {
            throw new WSException(e);
        }
        return bm;
    }

    /**
     * seq 를 5로 나눈 나머지로 선원 기본 이미지 Drawable id 선택
     */

    private static int getRandomPartnerPicDrawableByFriendSeq(String friendSeq) throws WSException {
        int ret = 0;
        int picIndex;
        try {
            // For example, "17" gives 17 % 5 = 2, which selects ic_partner_3, and "20" gives 0,
            // which selects ic_partner_1.
            picIndex = Integer.parseInt(friendSeq) % 5;
        } catch (Exception e) {
            throw new WSException(e);
        }
        // A negative seq gives a negative remainder; for example "-3" gives -3. No case matches
        // it, so 0 is returned.
        switch (picIndex) {
            case 0:
                ret = R.drawable.ic_partner_1;
                break;
            case 1:
                ret = R.drawable.ic_partner_2;
                break;
            case 2:
                ret = R.drawable.ic_partner_3;
                break;
            case 3:
                ret = R.drawable.ic_partner_4;
                break;
            case 4:
                ret = R.drawable.ic_partner_5;
                break;
        }
        return ret;
    }

    /**
     * Supplies the fields attached to WSException reports, keyed by database column names, which
     * is why PHOTOCODE appears as PHOTOPATH. ISPARTNER, EXITSTATUS, ETCDATA and ISCHECKED are not
     * included.
     */
    @Override
    public HashMap<String, String> getData() {
        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("FRIENDSEQ", FRIENDSEQ);
        hm.put("ACCOUNTSEQ", ACCOUNTSEQ);
        hm.put("LASTPLACE", LASTPLACE);
        hm.put("LASTPIK", LASTPIK);
        hm.put("LASTPLACEDATE", LASTPLACEDATE);
        hm.put("ID", ID);
        hm.put("NAME", NAME);
        hm.put("NICKNAME", NICKNAME);
        hm.put("PROFILEMESSAGE", PROFILEMESSAGE);
        hm.put("STATUS", STATUS);
        hm.put("PHONE_NATION", PHONE_NATION);
        hm.put("PHONE", PHONE);
        hm.put("PHOTOPATH", PHOTOCODE);
        hm.put("ISFAVORITE", ISFAVORITE);
        hm.put("ISNEW", ISNEW);
        hm.put("ISSOSRECEPT", ISSOSRECEPT);

        return hm;
    }

    public String getFRIENDSEQ() {
        return FRIENDSEQ;
    }

    public void setFRIENDSEQ(String fRIENDSEQ) {
        FRIENDSEQ = fRIENDSEQ;
    }

    public String getACCOUNTSEQ() {
        return ACCOUNTSEQ;
    }

    public void setACCOUNTSEQ(String aCCOUNTSEQ) {
        ACCOUNTSEQ = aCCOUNTSEQ;
    }

    public String getLASTPLACE() {
        return LASTPLACE;
    }

    public void setLASTPLACE(String lASTPLACE) {
        LASTPLACE = lASTPLACE;
    }

    public String getLASTPLACEDATE() {
        return LASTPLACEDATE;
    }

    public void setLASTPLACEDATE(String lASTPLACEDATE) {
        LASTPLACEDATE = lASTPLACEDATE;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String nAME) {
        NAME = nAME;
    }

    public String getNICKNAME() {
        return NICKNAME;
    }

    public void setNICKNAME(String nICKNAME) {
        NICKNAME = nICKNAME;
    }

    public String getPROFILEMESSAGE() {
        return PROFILEMESSAGE;
    }

    public void setPROFILEMESSAGE(String pROFILEMESSAGE) {
        PROFILEMESSAGE = pROFILEMESSAGE;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String sTATUS) {
        STATUS = sTATUS;
    }

    public String getPHONE_NATION() {
        return PHONE_NATION;
    }

    public void setPHONE_NATION(String pHONE_NATION) {
        PHONE_NATION = pHONE_NATION;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String pHONE) {
        PHONE = pHONE;
    }

    public String getPHOTOCODE() {
        return PHOTOCODE;
    }

    public void setPHOTOCODE(String pHOTOCODE) {
        PHOTOCODE = pHOTOCODE;
    }

    public String getISFAVORITE() {
        return ISFAVORITE;
    }

    public void setISFAVORITE(String iSFAVORITE) {
        ISFAVORITE = iSFAVORITE;
    }

    /**
     * Reports the mode of the most recent getDataCursor call, whoever made it.
     */
    public static boolean isSearch() {
        return isSearch;
    }

    public static void setSearch(boolean isSearch) {
        FriendModel.isSearch = isSearch;
    }

    /**
     * ISCHECKED and ETCDATA live only in memory; no method in this class reads them from or writes
     * them to the database.
     */
    public Boolean getISCHECKED() {
        return ISCHECKED;
    }

    public void setISCHECKED(Boolean iSCHECKED) {
        ISCHECKED = iSCHECKED;
    }

    public String getEXITSTATUS() {
        return EXITSTATUS;
    }

    public void setEXITSTATUS(String eXITSTATUS) {
        EXITSTATUS = eXITSTATUS;
    }

    public String getLASTPIK() {
        return LASTPIK;
    }

    public void setLASTPIK(String lASTPIK) {
        LASTPIK = lASTPIK;
    }
    public String getISPARTNER() {
        return ISPARTNER;
    }

    public void setISPARTNER(String iSPARTNER) {
        ISPARTNER = iSPARTNER;
    }

    public String getISNEW() {
        return ISNEW;
    }

    public void setISNEW(String ISNEW) {
        this.ISNEW = ISNEW;
    }

    public String getETCDATA() {
        return ETCDATA;
    }

    public void setETCDATA(String eTCDATA) {
        ETCDATA = eTCDATA;
    }


    public String getISSOSRECEPT() {
        return ISSOSRECEPT;
    }

    public void setISSOSRECEPT(String ISSOSRECEPT) {
        this.ISSOSRECEPT = ISSOSRECEPT;
    }


    /**
     * Overwrites the three location columns of the profile row, so a null argument clears that
     * column. Unlike inputFriend, this writes LASTPIK even when it is null.
     */
    public static void updateFriendLocation(String friendseq, String place, String pik, String date) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("LASTPLACE", place);
            values.put("LASTPLACEDATE", date);
            values.put("LASTPIK", pik);

            db.update("MMSC_FRIENDS", values, "friendseq=?", new String[]{friendseq});
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("friendseq", friendseq);
            data.inputData("place", place);
            data.inputData("date", date);
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    // 친구의 PHOTOPATH 코드를 초기화 한다. ex) 빈값으로 변경
    public static void updateFriendPhotoCode(String friendseq) throws Exception {

        // Empties PHOTOPATH so the stored photo code no longer names a picture. Files on disk and
        // the memory cache are not touched here.
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        String photoPath = "";
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PHOTOPATH", photoPath);
            db.update("MMSC_FRIENDS", values, "friendseq=?", new String[]{friendseq});
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("friendseq", friendseq);
            data.inputData("photoPath", photoPath);
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * 친구 정보 및 닉네임 수정
     *
     * @param fm
     * @throws Exception
     */
    public static void updateFriendInfo(FriendModel fm) throws Exception {
        // Refreshes the profile row from the model. Then, as inputFriend does, it changes the
        // relation's nickname and exit status when the model asks for that. Unlike inputFriend,
        // LASTPIK is written even when null, and the relation update uses the account seq from
        // status instead of the model's.
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ID", fm.getID());
            values.put("FRIENDSEQ", fm.getFRIENDSEQ());
            values.put("LASTPLACE", fm.getLASTPLACE());
            values.put("LASTPIK", fm.getLASTPIK());
            values.put("LASTPLACEDATE", fm.getLASTPLACEDATE());
            values.put("NAME", fm.getNAME());
            values.put("PROFILEMESSAGE", fm.getPROFILEMESSAGE());
            values.put("PHONE_NATION", fm.getPHONE_NATION());
            values.put("PHONE", fm.getPHONE());
            values.put("PHOTOPATH", fm.getPHOTOCODE());
            values.put("ISPARTNER", fm.getISPARTNER());
            db.update("MMSC_FRIENDS", values, "friendseq=?", new String[]{fm.getFRIENDSEQ()});

            // 닉네임 수정 및 상태 변경 처리
            if (!fm.getNICKNAME().isEmpty() || fm.getEXITSTATUS().equals("Y")) {
                // NICKNAME and EXITSTATUS must be non-null here, because isEmpty and equals are
                // called on them directly; their empty defaults meet that requirement.
                values = new ContentValues();
                if (!fm.getNICKNAME().isEmpty())
                    values.put("NICKNAME", fm.getNICKNAME());
                if (fm.getEXITSTATUS().equals("Y"))
                    values.put("STATUS", FriendModel.EXIT);
                db.update("MMSC_ACCOUNTFRIEND", values, "friendseq=? and accountseq=?", new String[]{fm.getFRIENDSEQ(), WSUtil.getStatus(WSStatusTypeEnum.accountSeq)});
            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(fm);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    // 친구 리스트 시퀀스 및 차단친구 캐시 준비
    public static void makeFriendCache(String accountSeq) throws Exception {

        // Rebuilds both static caches for the given account from the database. One list holds
        // every friend seq that has a profile row and a relation; the other holds those whose
        // relation status is BLOCK.
        Cursor c = null;
        StringBuffer query = null;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            // The lists are replaced before the query runs. A failed query therefore leaves both
            // lists empty but non-null, and the check methods then answer from those empty lists.
            blockedFriendCache = new ArrayList<>();
            friendSeqCache = new ArrayList<>();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            query = new StringBuffer();
            // The WHERE on ACCOUNTSEQ drops the unmatched rows of the left join, so only profiles
            // with a relation for this account are listed.
            query.append(" select A.FRIENDSEQ, B.STATUS from ");
            query.append(" MMSC_FRIENDS as A ");
            query.append(" left join MMSC_ACCOUNTFRIEND as B ON A.FRIENDSEQ = B.FRIENDSEQ ");
            query.append(" where ACCOUNTSEQ='");
            query.append(accountSeq);
            query.append("'");

            c = db.rawQuery(query.toString(), null);
            if (c.moveToFirst()) {
                do {
                    friendSeqCache.add(c.getString(c.getColumnIndex("FRIENDSEQ")));

                    // STATUS must be non-null here. A relation row without a status makes equals
                    // throw, which ends the rebuild with a WSException.
                    if (c.getString(c.getColumnIndex("STATUS")).equals(FriendModel.BLOCK)) {
                        blockedFriendCache.add(c.getString(c.getColumnIndex("FRIENDSEQ")));
                    }
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            if (query != null)
                data.inputData("query", query.toString());
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * 친구 추가 전(BEFORE) 상태인 관계가 있으면 true를 반환하는 함수
     */
    public static boolean isNotFriend(String friendSeq) throws Exception {
        // Counts relation rows for the friend from any account, not only the current one. A seq
        // with no relation row gives a count of 0 and returns false.
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        int retnum = 0;
        Cursor c = null;
        try {

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String query = " SELECT COUNT(*) FROM " + "MMSC_ACCOUNTFRIEND"
                    + " " + " WHERE " + "  "
                    + "FRIENDSEQ" + " =? "
                    + " AND " + "STATUS"
                    + " IN (" + BEFORE + ")";

            c = db.rawQuery(query, new String[]{friendSeq});
            if (c.moveToFirst()) {
                retnum = c.getInt(0);
            }
            return retnum != 0 ? true : false;

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * 차단 친구 여부 확인. 캐시가 준비되어 있으면 캐시에서, 없으면 디비에서 조회한다.
     *
     * @param fseq
     * @return
     * @throws WSException
     */
    public static boolean checkBlockFriendInCache(String fseq) throws WSException {

        // Only changeStatus keeps the cache current, so the cache answer and the database answer
        // can differ if a status changes some other way. The database path compares with "3", the
        // BLOCK code. A missing relation reads as an empty status there, which returns false.
        try {
            if (blockedFriendCache != null) {
                return blockedFriendCache.contains(fseq);
            } else {
                return FriendModel.getFriendDataBySeq(fseq).getSTATUS().equals("3");
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 친구 존재 여부 확인. 캐시가 준비되어 있으면 캐시에서, 없으면 디비에서 조회한다.
     *
     * @param fseq
     * @return
     * @throws WSException
     */
    public static boolean checkHasFriendInCache(String fseq) throws WSException {
        // The cache path compares the whole string, while isExistFriend splits on commas. A
        // comma-separated argument is therefore treated as one seq by the cache and as several by
        // the database path, which checks profile rows across all accounts.
        try {
            if (friendSeqCache != null) {
                return friendSeqCache.contains(fseq);
            } else {
                return FriendModel.isExistFriend(fseq);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Writes LOCATIONVIEW on every relation row for the friend, with no account condition.
     */
    public static void setLocationShareFriendConfirm(String fseq, String locationView) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("LOCATIONVIEW", locationView);
            db.update("MMSC_ACCOUNTFRIEND", values, "friendseq=?", new String[]{fseq});

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Stores the enum constant's name, for example "shared", in LOCATIONSHARE on every relation
     * row for the friend.
     */
    public static void setLocationShareFriend(String fseq, LocationShareStatus status) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("LOCATIONSHARE", status.toString());
            db.update("MMSC_ACCOUNTFRIEND", values, "friendseq=?", new String[]{fseq});

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Reads LOCATIONSHARE from the first relation row for the friend. No row, NULL, empty or blank
     * text all give before. Any other text must exactly match a constant name; otherwise valueOf
     * throws IllegalArgumentException, which is rethrown as WSException.
     */
    public static LocationShareStatus getLocationShareFriend(String fseq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            String ret = null;
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String query = "SELECT  *  FROM "
                    + "MMSC_ACCOUNTFRIEND"
                    + " "
                    + " WHERE FRIENDSEQ=?";

            c = db.rawQuery(query, new String[]{fseq});
            if (c.moveToFirst()) {
                ret = c.getString(c
                        .getColumnIndex("LOCATIONSHARE"));
            }

            if (!StringUtils.isBlank(ret)) {
                return LocationShareStatus.valueOf(ret);
            } else {
                return LocationShareStatus.before;
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * Returns LOCATIONVIEW from the first relation row for the friend, or null when there is no
     * row or the column is NULL.
     */
    public static String getLocationShareFriendConfirm(String fseq) throws Exception {

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            String ret = null;
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String query = "SELECT  *  FROM "
                    + "MMSC_ACCOUNTFRIEND"
                    + " "
                    + " WHERE FRIENDSEQ=?";

            c = db.rawQuery(query, new String[]{fseq});
            if (c.moveToFirst()) {
                ret = c.getString(c
                        .getColumnIndex("LOCATIONVIEW"));
            }

            return ret;

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    public static String vesselInfoView = "";

    /**
     * Writes VESSELINFOVIEW on every relation row for the friend; getVesselInfoView reads it back.
     */
    public static void setVesselInfoView(String fseq, String isVesselInfoView) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("VESSELINFOVIEW", isVesselInfoView);
            db.update("MMSC_ACCOUNTFRIEND", values, "friendseq=?", new String[]{fseq});

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Returns VESSELINFOVIEW from the first relation row for the friend. No row and NULL both
     * become an empty string.
     */
    public static String getVesselInfoView(String fseq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            String ret = null;
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String query = "SELECT  *  FROM "
                    + "MMSC_ACCOUNTFRIEND"
                    + " "
                    + " WHERE FRIENDSEQ=?";

            c = db.rawQuery(query, new String[]{fseq});
            if (c.moveToFirst()) {
                ret = c.getString(c.getColumnIndex("VESSELINFOVIEW"));
            }

            if (ret == null)
                ret = "";

            return ret;

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    // 친구들 phoneList 를 가져온다.
    public static ArrayList<String> getFriendPhoneList() throws Exception {
        // Lists the phone of every relation of the current account, normalised for comparison:
        // NULL becomes empty, dashes are removed and outer spaces trimmed. A relation without a
        // profile row or a phone adds an empty string.
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        ArrayList<String> list;
        Cursor c = null;

        try {
            list = new ArrayList<String>();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            String query = "SELECT  B.PHONE  FROM "
                    + "MMSC_ACCOUNTFRIEND"
                    + " as A left join " + "MMSC_FRIENDS"
                    + " as B on A.FRIENDSEQ=B.FRIENDSEQ  WHERE A.ACCOUNTSEQ="
                    + accountseq;

            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {

                    String phoneStr = c.getString(0);
                    if (phoneStr == null) {
                        phoneStr = "";
                    }
                    // For example, " 12-34-56 " becomes "123456".
                    phoneStr = StringUtils.replace(phoneStr, "-", "");
                    phoneStr = phoneStr.trim();

                    list.add(phoneStr);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
        return list;
    }

    // 친구 추가 전(BEFORE) 상태인 친구의 phone 목록을 가져온다.
    public static ArrayList<FriendModel> getBeforeFriendList() throws Exception {
        // Returns the seq and phone of BEFORE relations, from any account, whose profile has a
        // non-empty phone. Only those two fields are filled; the rest keep their defaults.
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        ArrayList<FriendModel> list;
        Cursor c = null;

        try {

            list = new ArrayList<FriendModel>();
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            // IFNULL turns a NULL phone into '', so one comparison drops both missing and empty
            // numbers. The tab after ON is only whitespace.
            String query = " SELECT " +
                    "  FRS.FRIENDSEQ, FRS.PHONE " +
                    " FROM " +
                    " MMSC_FRIENDS AS FRS" +
                    " JOIN  MMSC_ACCOUNTFRIEND AS ACF" +
                    " ON\t FRS.FRIENDSEQ =  ACF.FRIENDSEQ " +
                    " WHERE IFNULL(FRS.PHONE,'') !='' " +
                    " AND   ACF.STATUS ='" + FriendModel.BEFORE + "' ";

            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    FriendModel fm = new FriendModel();
                    fm.setFRIENDSEQ(c.getString(c.getColumnIndex("FRIENDSEQ")));
                    fm.setPHONE(c.getString(c.getColumnIndex("PHONE")));

                    list.add(fm);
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
     * 파트너 친구인지 판단한다.
     *
     * @param friendSeq
     * @return 파트너 친구 true , 일반적인 친구관계, 차단 관계등 false
     */
    public static boolean isPartnerFriend(String friendSeq) throws Exception {
        // Returns true only when a profile row exists and its ISPARTNER is exactly "Y". A missing
        // row, NULL or any other value gives false.
        boolean ret = false;
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            String query = " SELECT" +
                    " ISPARTNER" +
                    " FROM " +
                    "MMSC_FRIENDS" + " " +
                    " WHERE " +
                    "  " + "FRIENDSEQ" + " =? ";

            c = db.rawQuery(query, new String[]{friendSeq});
            if (c.moveToFirst()) {
                ret = false;
                String ispartner = c.getString(0);
                if (ispartner != null) {
                    if (ispartner.equals("Y"))
                        ret = true;
                }
            }
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return ret;
    }

    /**
     * 프로파일 사진을 서버로 부터 다운받는 작업을 만든다. in friend list
     *
     * @param friendSeq
     * @return
     * @throws Exception
     */
    public static WSFileTransfer getProfilePicWorker(String friendSeq)
            throws Exception {
        // Builds a profile-picture download for a friend or for the user. It empties the friend's
        // thumb_small folder, picks the target file name and the request parameters, and returns
        // the transfer object to the caller.
        try {
            // 접속 계정
            String accountSeq = WSUtil
                    .getStatus(WSStatusTypeEnum.accountSeq);
            // 해당 친구
            FriendModel fm = FriendModel.getFriendDataBySeq(friendSeq);

            // pre create folder
            String dir = FileHelper.getInternalFilePath("/profile/" + friendSeq
                    + "/thumb_small");
            File f = new File(dir);
            // If the folder cannot be created, a WSException is thrown before any transfer is set
            // up.
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    throw new WSException();
                }
            }

            // clean folder
            File[] inFiles = f.listFiles();
            // Every existing file is deleted because getProfilePicByKind decodes whichever file it
            // lists first. An old picture left beside the new one could be the one shown.
            for (File inFile : inFiles) {
                inFile.delete();
            }

            // The file is named after the stored photo code; a code X gives thumb_small/X.png in
            // the friend's profile folder.
            String filePath = FileHelper.getInternalFilePath("/profile/"
                    + friendSeq) + "/thumb_small/" + fm.getPHOTOCODE() + ".png";

            // For the user's own seq, the file is named after the seq instead, and the photoCode
            // parameter below comes from MemberModel rather than from a friend relation.
            if (friendSeq.equals(accountSeq)) {
                filePath = FileHelper.getInternalFilePath("/profile/"
                        + friendSeq) + "/thumb_small/" + friendSeq + ".png";
            }

            WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(
                    new File(filePath),
                    WSFileTransfer.FileTransferType.RECEIVE);
            wsFileTransfer
                    .setFileReceiveType(WSFileTransfer.FileReceiveType.PROFILE);
            wsFileTransfer.addParam("workType", "appFileReceive");
            wsFileTransfer.addParam("friendSeq", friendSeq);
            if (friendSeq.equals(accountSeq)) {
                MemberModel mm = MemberModel.getMemberInfoBySeq(accountSeq);
                wsFileTransfer.addParam("photoCode", mm.getPHOTO());
            } else {
                wsFileTransfer.addParam("photoCode", fm.getPHOTOCODE());
            }

            wsFileTransfer.addParam("fileKind", "WFPP_TS");

            return wsFileTransfer;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * isNew 값 변경
     */
    public static void changeIsNew(String fseq, String isNew) throws Exception {

        // Sets ISNEW for one relation of the current account. Nothing changes when that relation
        // does not exist.
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            ContentValues content = new ContentValues();
            content.put("ISNEW", isNew);

            db.update("MMSC_ACCOUNTFRIEND", content,
                    " ACCOUNTSEQ=? AND " + "FRIENDSEQ" + "=? ",
                    new String[]{accountseq, fseq});

        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("fseq", fseq);
            data.inputData("isNew", isNew);
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Lists friends whose FRIENDSEQ appears as an ACCOUNTSEQ in MMSC_SOS_RECEIVER, sorted by
     * nickname. Only the seq and nickname are filled. A friend related to several accounts appears
     * once per relation row, because the join has no account filter.
     */
    public static ArrayList<FriendModel> getSosReceiverFriendList() throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        ArrayList<FriendModel> list;
        Cursor c = null;

        try {
            list = new ArrayList<FriendModel>();

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);

            db = wsdb.getReadableDatabase();
            StringBuilder query = new StringBuilder();
            query.append(" SELECT ");
            query.append(" FRS.FRIENDSEQ, ACF.NICKNAME ");
            query.append(" FROM  MMSC_FRIENDS AS FRS ");
            query.append(" JOIN  MMSC_ACCOUNTFRIEND AS ACF ");
            query.append(" ON\t FRS.FRIENDSEQ =  ACF.FRIENDSEQ ");
            query.append(" WHERE FRS.FRIENDSEQ in ( SELECT ACCOUNTSEQ FROM MMSC_SOS_RECEIVER ) ");

            query.append(" ORDER BY ACF.NICKNAME ASC ");
            c = db.rawQuery(query.toString(), null);
            if (c.moveToFirst()) {
                do {
                    FriendModel fm = new FriendModel();
                    fm.setFRIENDSEQ(c.getString(c.getColumnIndex("FRIENDSEQ")));
                    fm.setNICKNAME(c.getString(c.getColumnIndex("NICKNAME")));
                    list.add(fm);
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
     * Turns a comma-separated seq string into bound arguments, trimming each part. Null gives no
     * arguments. "" gives one empty argument, because split returns the empty string itself. " 3 ,
     * 7" gives ["3", "7"].
     */
    private static String[] splitSeqList(String seqList) {
        if (seqList == null) {
            return new String[0];
        }
        String[] parts = seqList.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds one ? per argument, joined by commas: 3 gives "?,?,?", and 0 gives an empty string.
     */
    private static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Two models are equal when they have exactly the same class and equal FRIENDSEQ values; all
     * other fields, including nickname and status, are ignored. The getClass test makes a subclass
     * instance unequal even though instanceof accepts it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof FriendModel)) {
            return false;
        }

        return obj.getClass() == this.getClass() && ((FriendModel) obj).getFRIENDSEQ().equals(this.getFRIENDSEQ());
    }

    /**
     * Hashes only FRIENDSEQ, which matches equals. A null seq gives 89 * 3 = 267; any other seq
     * gives 267 plus the seq's string hash.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 89 * hash + (this.getFRIENDSEQ() == null ? 0 : this.getFRIENDSEQ().hashCode());
        return hash;
    }
}
