/*
 * Stores and reads counselor certification rows in the MMSC_COUNSELOR_CERTIFICATION SQLite table,
 * holding each row as a map from column name to string. The map keys come from the public COL_
 * field names of the nested Column class with the prefix removed. The constructor, the insert and
 * the cursor reader all walk those fields the same way, so adding a COL_ field adds a column to
 * all three at once. Each static method opens its own database through WSDBHelperProxy and passes
 * it to WSModel.Close in a finally block. Failures are rethrown as WSException, with the model or
 * the query arguments attached as exception data.
 */
package com.mellevan.withsea.model.partner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;

import java.lang.reflect.Field;
import java.util.HashMap;

public class CounselorModel implements WSExceptionData {
    public static final String table = "MMSC_COUNSELOR_CERTIFICATION";
    /**
     * Column-to-value map for one row. The constructor seeds every Column-derived key with an
     * empty string, so getFieldValue returns "" rather than null for a known column that was never
     * set. It returns null only for a key that no COL_ field produces.
     */
    public HashMap<String, String> ModelData;

    public CounselorModel() throws WSException {
        try {
            ModelData = new HashMap<String, String>();

            // getFields returns the public fields, including the static constants of Column. Only
            // the field name is used, not its value, so COL_PHOTO yields the key PHOTO whatever
            // string it holds. Field order is not guaranteed, which does no harm because the
            // result goes into a map.
            Field[] fields = Column.class.getFields();
            for (Field field : fields) {
                if (field.getName().startsWith("COL_")) {
                    ModelData.put(field.getName().replaceFirst("COL_", ""), "");
                }
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Any key is accepted, including ones that no Column field names. Such keys stay in the map
     * but are never written by CreateCounselorCertification, which reads only the Column-derived
     * keys.
     */
    public void setFieldValue(String fieldName, String value) throws WSException {
        try {
            ModelData.put(fieldName, value);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public String getFieldValue(String fieldName) throws WSException {
        try {
            return ModelData.get(fieldName);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Inserts one row whose columns are the Column-derived keys, taking each value from the model.
     * Columns that were never set go in as the empty strings placed by the constructor.
     * insertOrThrow raises an exception when the insert fails, for example on a constraint
     * violation, and it is rethrown with the counselor as exception data.
     */
    public static void CreateCounselorCertification(CounselorModel counselor) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();

            Field[] fields = Column.class.getFields();
            for (Field field : fields) {
                if (field.getName().startsWith("COL_")) {
                    values.put(field.getName().replaceFirst("COL_", ""), counselor.getFieldValue(field.getName().replaceFirst("COL_", "")));
                }
            }

            db.insertOrThrow(table, null, values);
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(counselor);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    public static void updateStatus(String partnerseq, String mgtSeq, String status) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Column.COL_STATUS, status);

            // Changes only STATUS, on rows matching both keys. If no row matches, nothing changes
            // and no error is raised, because the affected-row count is ignored.
            db.update(table, values, "PARTNERSEQ=? AND MGTSEQ=?", new String[]{partnerseq, mgtSeq});
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("partnerSeq", partnerseq);
            data.inputData("mgtSeq", mgtSeq);
            data.inputData("status", status);
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(null, db, wsdb);
        }

    }

    public static CounselorModel getModelByPersonalSeq(String personalSeq) throws Exception {
        CounselorModel rtrnModel = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            // Rows are sorted by SENDDATE descending and only the first is read. The result is
            // therefore the row with the greatest SENDDATE for that PERSONALSEQ, or null when
            // there is none.
            c = db.query(table, null, "PERSONALSEQ=?", new String[]{personalSeq}, null, null, "SENDDATE desc");
            if (c.moveToFirst()) {
                rtrnModel = getModelByCursor(c);
            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(rtrnModel);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return rtrnModel;
    }

    public static CounselorModel getModelByKey(String partnerSeq, String mgtSeq) throws Exception {
        CounselorModel rtrnModel = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            // Only the first matching row is used. The method returns null when no row has this
            // PARTNERSEQ and MGTSEQ pair.
            c = db.query(table, null, "PARTNERSEQ=? and MGTSEQ=?", new String[]{partnerSeq, mgtSeq}, null, null, null);
            if (c.moveToFirst()) {
                rtrnModel = getModelByCursor(c);
            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(rtrnModel);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return rtrnModel;
    }

    /**
     * Builds a model from the cursor's current row, reading each Column-derived column by name.
     * The callers query with a null projection, so every table column is present in the cursor.
     * The cursor position is not moved.
     */
    private static CounselorModel getModelByCursor(Cursor cursor) throws WSException {
        CounselorModel rtnModel = new CounselorModel();

        try {
            Field[] fields = Column.class.getFields();
            for (Field field : fields) {
                if (field.getName().startsWith("COL_")) {
                    rtnModel.setFieldValue(field.getName().replaceFirst("COL_", ""), cursor.getString(cursor.getColumnIndex(field.getName().replaceFirst("COL_", ""))));
                }
            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(rtnModel);
        }

        return rtnModel;
    }

    /**
     * 미응답 상태
     */
    public static CounselorModel getNotResponsdLastInfo() throws Exception {
        CounselorModel rtnModel = null;

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            // Matches any row in either waiting status (ACCEPTWAIT or REJECTWAIT), whatever its
            // partner, and keeps the newest by SENDDATE. Returns null when no row is waiting.
            c = db.query(table, null, "STATUS=? or STATUS=?", new String[]{Status.ACCEPTWAIT, Status.REJECTWAIT}, null, null, "SENDDATE desc");
            if (c.moveToFirst()) {
                rtnModel = getModelByCursor(c);
            }
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return rtnModel;
    }

    public static boolean isCounselor() throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            // True when at least one row anywhere in the table has STATUS ACCEPT. The return
            // inside try still runs the finally block first.
            c = db.query(table, null, "STATUS=?", new String[]{Status.ACCEPT}, null, null, null);
            if (c.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }
    }

    public static void delete(String partnerseq, String mgtSeq) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Removes every row matching both keys. If nothing matches, nothing is deleted and no
            // error is raised.
            db.delete(table, "PARTNERSEQ=? AND MGTSEQ=?", new String[]{partnerseq, mgtSeq});
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("partnerSeq", partnerseq);
            data.inputData("mgtSeq", mgtSeq);
            throw new WSException(e).setExceptionData(data);
        } finally {
            WSModel.Close(null, db, wsdb);
        }



    }

    /**
     * Status codes stored as strings in the STATUS column. The queries compare against these exact
     * strings.
     */
    public final class Status {
        /**
         * 수신
         */
        public static final String RECEIVE = "2";
        /**
         * 수락시 미응답
         */
        public static final String ACCEPTWAIT = "3";
        /**
         * 거절시 미응답
         */
        public static final String REJECTWAIT = "4";
        /**
         * 미응답으로 결과 전송 실패
         */
        public static final String RESULTFAIL = "5";
        /**
         * 수락
         */
        public static final String ACCEPT = "8";
        /**
         * 거절
         */
        public static final String REJECT = "9";


    }

    /**
     * Field names, not values, define the map keys and the columns that the reflective loops read
     * and write. A new column therefore needs a public static field whose name is COL_ followed by
     * the exact column name.
     */
    public final class Column {
        public static final String COL_PARTNERSEQ = "PARTNERSEQ";
        public static final String COL_MGTSEQ = "MGTSEQ";
        public static final String COL_COUNSELORACCOUNTSEQ = "COUNSELORACCOUNTSEQ";
        public static final String COL_PARTNERNAME = "PARTNERNAME";
        public static final String COL_COUNSELORNAME = "COUNSELORNAME";
        public static final String COL_COUNSELORID = "COUNSELORID";

        public static final String COL_SENDDATE = "SENDDATE";
        public static final String COL_STATUS = "STATUS";
        public static final String COL_PERSONALSEQ = "PERSONALSEQ";
        public static final String COL_PHOTO = "PHOTO";
    }

    /**
     * Returns the model's own map, so changes a caller makes to it show up in the getters and in
     * later inserts.
     */
    @Override
    public HashMap<String, String> getData() {
        return ModelData;
    }

    /**
     * The typed accessors use the same keys as the Column-derived ones, so they and
     * setFieldValue/getFieldValue read and write the same entries.
     */
    public String getPARTNERSEQ() {
        return ModelData.get("PARTNERSEQ");
    }

    public void setPARTNERSEQ(String pARTNERSEQ) {
        ModelData.put("PARTNERSEQ", pARTNERSEQ);
    }

    public String getMGTSEQ() {
        return ModelData.get("MGTSEQ");
    }

    public void setMGTSEQ(String mGTSEQ) {
        ModelData.put("MGTSEQ", mGTSEQ);
    }

    public String getCOUNSELORACCOUNTSEQ() {
        return ModelData.get("COUNSELORACCOUNTSEQ");
    }

    public void setCOUNSELORACCOUNTSEQ(String cOUNSELORACCOUNTSEQ) {
        ModelData.put("COUNSELORACCOUNTSEQ", cOUNSELORACCOUNTSEQ);
    }

    public String getPARTNERNAME() {
        return ModelData.get("PARTNERNAME");
    }

    public void setPARTNERNAME(String pARTNERNAME) {
        ModelData.put("PARTNERNAME", pARTNERNAME);
    }

    public String getCOUNSELORNAME() {
        return ModelData.get("COUNSELORNAME");
    }

    public void setCOUNSELORNAME(String cOUNSELORNAME) {
        ModelData.put("COUNSELORNAME", cOUNSELORNAME);
    }

    public String getCOUNSELORID() {
        return ModelData.get("COUNSELORID");
    }

    public void setCOUNSELORID(String cOUNSELORID) {
        ModelData.put("COUNSELORID", cOUNSELORID);
    }

    public String getSENDDATE() {
        return ModelData.get("SENDDATE");
    }

    public void setSENDDATE(String sENDDATE) {
        ModelData.put("SENDDATE", sENDDATE);
    }

    public String getSTATUS() {
        return ModelData.get("STATUS");
    }

    public void setSTATUS(String sTATUS) {
        ModelData.put("STATUS", sTATUS);
    }

    public String getPERSONALSEQ() {
        return ModelData.get("PERSONALSEQ");
    }

    public void setPERSONALSEQ(String pERSONALSEQ) {
        ModelData.put("PERSONALSEQ", pERSONALSEQ);
    }

    public String getPHOTO() {
        return ModelData.get("PHOTO");
    }

    public void setPHOTO(String pHOTO) {
        ModelData.put("PHOTO", pHOTO);
    }
}
