/*
 * Stores in-app billing records in the SQLite table MMSC_PRODUCT_BILLING and maps each row to a
 * BillingModel holding seventeen text fields. Each static database method opens its own
 * WSDBHelperProxy per call, builds ContentValues or a SELECT from the Column names, and copies
 * cursor columns back through the setters, so callers need no prior setup or shared connection.
 * Rows are looked up by order ID, purchase token or sale number, and listed with a filter on
 * subscription and activation flags. Updates either rewrite a whole row by order ID or change only
 * the consume or activation flag. Every database failure is rethrown as a WSException, and
 * billingResult separately turns an integer response code into display text.
 */
package com.mellevan.withsea.model.billing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances are plain value holders: equality is by order ID plus sale number, and getData exposes
 * every field as a map for WSExceptionData.
 */
public class BillingModel implements WSExceptionData, Serializable {

    /**
     * Every field starts as an empty string, so a newly constructed model inserts empty text
     * rather than SQL NULL; fields read back from a cursor become null where the column holds
     * NULL, because Cursor.getString returns null for it.
     */
    private String ORDERID = "";
    private String PRODUCTID = "";
    private String PRODUCTDIV = "";
    private String PRODUCTNAME = "";
    private String PRODUCTDESC = "";
    private String PURCHASETIME = "";
    private String PURCHASETOKEN = "";
    private String SIGNATURE = "";
    private String SUBSCRIPTDIV = "";
    private String ACTIVATIONDIV = "";
    private String ACTIVATIONSTART = "";
    private String ACTIVATIONEND = "";
    private String CONSUMEYN = "";
    private String PAIDTERM = "";
    private String PAIDTERMUNIT = "";
    private String SALENO = "";
    private String PTYPE = "";

    /**
     * Table name used by every query except getInAppBillingModels, which spells the same name as a
     * literal, so a rename must change both.
     */
    public static final String table = "MMSC_PRODUCT_BILLING";

    /**
     * These names serve both as ContentValues keys on write and in getColumnIndex on read, so each
     * string must match the table schema exactly; the constants are package-private and visible
     * only inside this package.
     */
    public final class Column {
        static final String COL_ORDERID="ORDERID";
        static final String COL_PRODUCTID="PRODUCTID";
        static final String COL_PRODUCTDIV="PRODUCTDIV";
        static final String COL_PRODUCTNAME="PRODUCTNAME";
        static final String COL_PRODUCTDESC="PRODUCTDESC";
        static final String COL_PURCHASETIME="PURCHASETIME";
        static final String COL_PURCHASETOKEN="PURCHASETOKEN";
        static final String COL_SIGNATURE="SIGNATURE";
        static final String COL_SUBSCRIPTDIV="SUBSCRIPTDIV";
        static final String COL_ACTIVATIONDIV="ACTIVATIONDIV";
        static final String COL_ACTIVATIONSTART="ACTIVATIONSTART";
        static final String COL_ACTIVATIONEND="ACTIVATIONEND";
        static final String COL_CONSUMEYN="CONSUMEYN";
        static final String COL_PAIDTERM="PAIDTERM";
        static final String COL_PAIDTERMUNIT="PAIDTERMUNIT";
        static final String COL_SALENO="SALENO";
        static final String COL_PTYPE="PTYPE";
    }

    /**
     * Chooses the extra ACTIVATIONDIV filter in getInAppBillingModels; ALL adds none.
     */
    public enum BillingQueryType {
        ALL, ACTIVITED, NOTACTIVATED
    }

    public enum PRODUCTDIVENUM {
        WMPS
    }

    /**
     * The enum names themselves (Y, N, W) are the text stored in ACTIVATIONDIV, both when
     * updateActivationDiv writes div.toString() and when getInAppBillingModels inlines them into
     * SQL.
     */
    public enum ACTIVATIONDIVENUM {
        Y, N, W
    }

    public enum SUBSCRIPTIONPERIOD {
        P1W, P1M, P3M, P6M, P1Y
    }

    public BillingModel() {
        super();
    }

    /**
     * Writes every field, ORDERID included, as a new row; insertOrThrow raises SQLException on
     * failure such as a constraint violation instead of returning -1 as insert would, which routes
     * the failure into the catch block.
     */
    public static void insert(BillingModel billingModel) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            // A fresh helper is opened on each call and handed to WSModel.Close in finally, so no
            // connection is kept between calls.
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Column.COL_ORDERID, billingModel.getORDERID());
            values.put(Column.COL_PRODUCTID, billingModel.getPRODUCTID());
            values.put(Column.COL_PRODUCTDIV, billingModel.getPRODUCTDIV());
            values.put(Column.COL_PRODUCTNAME, billingModel.getPRODUCTNAME());
            values.put(Column.COL_PRODUCTDESC, billingModel.getPRODUCTDESC());
            values.put(Column.COL_PURCHASETIME, billingModel.getPURCHASETIME());
            values.put(Column.COL_PURCHASETOKEN, billingModel.getPURCHASETOKEN());
            values.put(Column.COL_SIGNATURE, billingModel.getSIGNATURE());
            values.put(Column.COL_SUBSCRIPTDIV, billingModel.getSUBSCRIPTDIV());
            values.put(Column.COL_ACTIVATIONDIV, billingModel.getACTIVATIONDIV());
            values.put(Column.COL_ACTIVATIONSTART, billingModel.getACTIVATIONSTART());
            values.put(Column.COL_ACTIVATIONEND, billingModel.getACTIVATIONEND());
            values.put(Column.COL_CONSUMEYN, billingModel.getCONSUMEYN());
            values.put(Column.COL_PAIDTERM, billingModel.getPAIDTERM());
            values.put(Column.COL_PAIDTERMUNIT, billingModel.getPAIDTERMUNIT());
            values.put(Column.COL_SALENO, billingModel.getSALENO());
            values.put(Column.COL_PTYPE, billingModel.getPTYPE());

            db.insertOrThrow(table, null, values);

        } catch (Exception e) {
            // The model is attached to the wrapped exception so its field map from getData
            // accompanies the failure.
            throw new WSException(e).setExceptionData(billingModel);
        } finally {
            // Runs whether the insert succeeded or threw; null is passed because no cursor was
            // opened.
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Returns the first row whose ORDERID equals the argument, or null when none matches, so
     * callers must check for null.
     */
    public static BillingModel getBillingModelByOrderId(String orderId) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        BillingModel bm = null;

        try {
            // Open Database
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append("SELECT ");
            query.append(" * ");
            query.append(" FROM " + table);
            query.append(" WHERE " + Column.COL_ORDERID + "=?");

            // The value is bound to the placeholder rather than concatenated. String.valueOf on a
            // null String picks the Object overload and yields the text null, so a null orderId
            // matches only rows whose ORDERID is that literal text.
            c = db.rawQuery(query.toString(), new String[]{String.valueOf(orderId)});

            // Only the first matching row is read; any further rows with the same order ID are
            // ignored.
            if (c.moveToFirst()) {

                bm = new BillingModel();

                // Columns are fetched by name, so the physical column order behind SELECT * does
                // not matter.
                bm.setORDERID(c.getString(c.getColumnIndex(Column.COL_ORDERID)));
                bm.setPRODUCTID(c.getString(c.getColumnIndex(Column.COL_PRODUCTID)));
                bm.setPRODUCTDIV(c.getString(c.getColumnIndex(Column.COL_PRODUCTDIV)));
                bm.setPRODUCTNAME(c.getString(c.getColumnIndex(Column.COL_PRODUCTNAME)));
                bm.setPRODUCTDESC(c.getString(c.getColumnIndex(Column.COL_PRODUCTDESC)));
                bm.setPURCHASETIME(c.getString(c.getColumnIndex(Column.COL_PURCHASETIME)));
                bm.setPURCHASETOKEN(c.getString(c.getColumnIndex(Column.COL_PURCHASETOKEN)));
                bm.setSIGNATURE(c.getString(c.getColumnIndex(Column.COL_SIGNATURE)));
                bm.setSUBSCRIPTDIV(c.getString(c.getColumnIndex(Column.COL_SUBSCRIPTDIV)));
                bm.setACTIVATIONDIV(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONDIV)));
                bm.setACTIVATIONSTART(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONSTART)));
                bm.setACTIVATIONEND(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONEND)));
                bm.setCONSUMEYN(c.getString(c.getColumnIndex(Column.COL_CONSUMEYN)));
                bm.setPAIDTERM(c.getString(c.getColumnIndex(Column.COL_PAIDTERM)));
                bm.setPAIDTERMUNIT(c.getString(c.getColumnIndex(Column.COL_PAIDTERMUNIT)));
                bm.setSALENO(c.getString(c.getColumnIndex(Column.COL_SALENO)));
                bm.setPTYPE(c.getString(c.getColumnIndex(Column.COL_PTYPE)));
            }

        } catch (Exception e) {
            // bm is still null unless the failure came after a row matched, so the attached data
            // is usually null here.
            throw new WSException(e).setExceptionData(bm);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return bm;
    }

    /**
     * Same lookup as getBillingModelByOrderId but keyed on PURCHASETOKEN: null when no row
     * matches, the first row when several share the token.
     */
    public static BillingModel getBillingModelByPurchaseToken(String purchaseToken) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        BillingModel bm = null;

        try {
            // Open Database
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append("SELECT ");
            query.append(" * ");
            query.append(" FROM " + table);
            query.append(" WHERE " + Column.COL_PURCHASETOKEN + "=?");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(purchaseToken)});

            if (c.moveToFirst()) {

                bm = new BillingModel();

                bm.setORDERID(c.getString(c.getColumnIndex(Column.COL_ORDERID)));
                bm.setPRODUCTID(c.getString(c.getColumnIndex(Column.COL_PRODUCTID)));
                bm.setPRODUCTDIV(c.getString(c.getColumnIndex(Column.COL_PRODUCTDIV)));
                bm.setPRODUCTNAME(c.getString(c.getColumnIndex(Column.COL_PRODUCTNAME)));
                bm.setPRODUCTDESC(c.getString(c.getColumnIndex(Column.COL_PRODUCTDESC)));
                bm.setPURCHASETIME(c.getString(c.getColumnIndex(Column.COL_PURCHASETIME)));
                bm.setPURCHASETOKEN(c.getString(c.getColumnIndex(Column.COL_PURCHASETOKEN)));
                bm.setSIGNATURE(c.getString(c.getColumnIndex(Column.COL_SIGNATURE)));
                bm.setSUBSCRIPTDIV(c.getString(c.getColumnIndex(Column.COL_SUBSCRIPTDIV)));
                bm.setACTIVATIONDIV(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONDIV)));
                bm.setACTIVATIONSTART(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONSTART)));
                bm.setACTIVATIONEND(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONEND)));
                bm.setCONSUMEYN(c.getString(c.getColumnIndex(Column.COL_CONSUMEYN)));
                bm.setPAIDTERM(c.getString(c.getColumnIndex(Column.COL_PAIDTERM)));
                bm.setPAIDTERMUNIT(c.getString(c.getColumnIndex(Column.COL_PAIDTERMUNIT)));
                bm.setSALENO(c.getString(c.getColumnIndex(Column.COL_SALENO)));
                bm.setPTYPE(c.getString(c.getColumnIndex(Column.COL_PTYPE)));
            }

        } catch (Exception e) {
            throw new WSException(e).setExceptionData(bm);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return bm;
    }

    /**
     * Always restricts to rows with SUBSCRIPTDIV 'N' and then narrows by activation state. Never
     * returns null: with no matching rows, the list created before the query comes back empty.
     */
    public static ArrayList<BillingModel> getInAppBillingModels(BillingQueryType queryType) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<BillingModel> retList = new ArrayList<BillingModel>();

        try {
            // Open Database
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append("SELECT ");
            query.append(" * ");
            query.append(" FROM MMSC_PRODUCT_BILLING");
            // The trailing space lets the optional AND clause be appended directly.
            query.append(" WHERE " + Column.COL_SUBSCRIPTDIV + "='N' ");

            // A null queryType makes this switch throw NullPointerException inside the try, which
            // is rethrown as WSException.
            switch (queryType) {
                case ALL:
                    break;

                case ACTIVITED:
                    query.append(" AND " + Column.COL_ACTIVATIONDIV + " ='"
                            + ACTIVATIONDIVENUM.Y.toString() + "' ");
                    break;

                // The parentheses matter because AND binds tighter than OR; without them, rows
                // with ACTIVATIONDIV 'W' would match whatever their SUBSCRIPTDIV. The finished
                // clause reads WHERE SUBSCRIPTDIV='N' AND (ACTIVATIONDIV ='N' OR ACTIVATIONDIV
                // ='W').
                case NOTACTIVATED:
                    query.append(" AND (" + Column.COL_ACTIVATIONDIV + " ='"
                            + ACTIVATIONDIVENUM.N.toString() + "' ");
                    query.append(" " + " OR  " + Column.COL_ACTIVATIONDIV + " ='"
                            + ACTIVATIONDIVENUM.W.toString() + "') ");
                    break;

                default:
                    break;
            }

            // No bind arguments are passed because every value in the WHERE clause is an inlined
            // constant.
            c = db.rawQuery(query.toString(), null);

            // When the result is empty, moveToFirst returns false and the loop is skipped;
            // otherwise each row becomes a fresh model appended in cursor order.
            if (c.moveToFirst()) {
                do {
                    BillingModel bm = new BillingModel();
                    bm.setORDERID(c.getString(c.getColumnIndex(Column.COL_ORDERID)));
                    bm.setPRODUCTID(c.getString(c.getColumnIndex(Column.COL_PRODUCTID)));
                    bm.setPRODUCTDIV(c.getString(c.getColumnIndex(Column.COL_PRODUCTDIV)));
                    bm.setPRODUCTNAME(c.getString(c.getColumnIndex(Column.COL_PRODUCTNAME)));
                    bm.setPRODUCTDESC(c.getString(c.getColumnIndex(Column.COL_PRODUCTDESC)));
                    bm.setPURCHASETIME(c.getString(c.getColumnIndex(Column.COL_PURCHASETIME)));
                    bm.setPURCHASETOKEN(c.getString(c.getColumnIndex(Column.COL_PURCHASETOKEN)));
                    bm.setSIGNATURE(c.getString(c.getColumnIndex(Column.COL_SIGNATURE)));
                    bm.setSUBSCRIPTDIV(c.getString(c.getColumnIndex(Column.COL_SUBSCRIPTDIV)));
                    bm.setACTIVATIONDIV(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONDIV)));
                    bm.setACTIVATIONSTART(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONSTART)));
                    bm.setACTIVATIONEND(c.getString(c.getColumnIndex(Column.COL_ACTIVATIONEND)));
                    bm.setCONSUMEYN(c.getString(c.getColumnIndex(Column.COL_CONSUMEYN)));
                    bm.setPAIDTERM(c.getString(c.getColumnIndex(Column.COL_PAIDTERM)));
                    bm.setPAIDTERMUNIT(c.getString(c.getColumnIndex(Column.COL_PAIDTERMUNIT)));
                    bm.setSALENO(c.getString(c.getColumnIndex(Column.COL_SALENO)));
                    bm.setPTYPE(c.getString(c.getColumnIndex(Column.COL_PTYPE)));
                    retList.add(bm);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            // Only the cause is wrapped here; no exception data is attached.
            throw new WSException(e);
        } finally {
            WSModel.Close(c, db, wsdb);
        }

        return retList;
    }

    /**
     * Overwrites every column except ORDERID, which is used only in the WHERE clause, so a row's
     * order ID cannot be changed through this method. The affected-row count from update is
     * ignored, so an unknown order ID changes nothing and raises no error.
     */
    public static void updateBillingModel(BillingModel billingModel) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(Column.COL_PRODUCTID, billingModel.getPRODUCTID());
            values.put(Column.COL_PRODUCTDIV, billingModel.getPRODUCTDIV());
            values.put(Column.COL_PRODUCTNAME, billingModel.getPRODUCTNAME());
            values.put(Column.COL_PRODUCTDESC, billingModel.getPRODUCTDESC());
            values.put(Column.COL_PURCHASETIME, billingModel.getPURCHASETIME());
            values.put(Column.COL_PURCHASETOKEN, billingModel.getPURCHASETOKEN());
            values.put(Column.COL_SIGNATURE, billingModel.getSIGNATURE());
            values.put(Column.COL_SUBSCRIPTDIV, billingModel.getSUBSCRIPTDIV());
            values.put(Column.COL_ACTIVATIONDIV, billingModel.getACTIVATIONDIV());
            values.put(Column.COL_ACTIVATIONSTART, billingModel.getACTIVATIONSTART());
            values.put(Column.COL_ACTIVATIONEND, billingModel.getACTIVATIONEND());
            values.put(Column.COL_CONSUMEYN, billingModel.getCONSUMEYN());
            values.put(Column.COL_PAIDTERM, billingModel.getPAIDTERM());
            values.put(Column.COL_PAIDTERMUNIT, billingModel.getPAIDTERMUNIT());
            values.put(Column.COL_SALENO, billingModel.getSALENO());
            values.put(Column.COL_PTYPE, billingModel.getPTYPE());

            db.update(table, values, Column.COL_ORDERID + "=?", new String[]{billingModel.getORDERID()});

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Sets CONSUMEYN on every row sharing the purchase token, not just one; no other column
     * changes, and a token with no rows is silently ignored.
     */
    public static void updateConsumeYN(String purchaseToken, String consumeYN) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(Column.COL_CONSUMEYN, consumeYN);

            db.update(table, values, Column.COL_PURCHASETOKEN + "=?", new String[]{purchaseToken});

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Requires both purchase token and sale number to match, so only rows for that sale change.
     * The stored text is the enum name, for example W for ACTIVATIONDIVENUM.W; a null div throws
     * NullPointerException, rethrown as WSException.
     */
    public static void updateActivationDiv(ACTIVATIONDIVENUM div, String purchaseToken, String saleNo) throws Exception {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(Column.COL_ACTIVATIONDIV, div.toString());

            db.update(table, values, Column.COL_PURCHASETOKEN + "=? AND " + Column.COL_SALENO + "=?", new String[]{purchaseToken, saleNo});
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            WSModel.Close(null, db, wsdb);
        }
    }

    /**
     * Maps an integer response code to text. 0 gives the literal ok, each listed code gives its
     * named string resource from the application context, and any other code, for example 9,
     * matches no case and returns the empty string. It does no database work.
     */
    public static String billingResult(int responseCode) {
        String ret = "";
        switch (responseCode) {
            case 0:
                ret = "ok";
                break;

            case 1:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_user_canceled);
                break;

            case 3:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_billing_unavailable);
                break;

            case 5:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_developer_error);
                break;

            case 7:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_item_already_owned);
                break;

            case 8:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_item_not_owned);
                break;

            case 6:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_error);
                break;

            case -2:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_feature_not_supported);
                break;

            case 4:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_item_unavailable);
                break;

            case -1:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_service_disconnected);
                break;

            case 2:
                ret = WithSeaApp.getContext().getString(R.string.msg_err_billing_service_unavailable);
                break;

        }

        return ret;
    }

    /**
     * True when at least one row has the given SALENO. Both returns sit inside try, yet finally
     * still runs, so the cursor and database go to WSModel.Close before the value reaches the
     * caller.
     */
    public static boolean isExist(String saleNo) throws Exception{
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append("SELECT ");
            query.append(" * ");
            query.append(" FROM " + table);
            query.append(" WHERE " + Column.COL_SALENO + "=?");

            c = db.rawQuery(query.toString(), new String[]{String.valueOf(saleNo)});

            if (c.moveToFirst())
                return true;

            return false;
        }catch (Exception e){
            throw new WSException(e);
        }finally{
            WSModel.Close(c, db, wsdb);
        }
    }

    /**
     * Two models are equal only when both ORDERID and SALENO match; the getClass comparison also
     * rejects subclasses that pass the instanceof test.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof BillingModel))
            return false;

        return (obj.getClass() == this.getClass()) && (((BillingModel)obj).getORDERID().equals(getORDERID())
                && ((BillingModel)obj).getSALENO().equals(getSALENO()));
    }

    /**
     * Uses ORDERID alone, which stays consistent with equals since equal models share an order ID.
     * Worked example: a null ORDERID gives 89 * 3 + 0 = 267.
     */
    @Override
    public int hashCode() {
        int hash = 3;

        hash = 89 * hash + (getORDERID() == null?0:getORDERID().hashCode());

        return hash;
    }

    /**
     * Builds a new map on each call, keyed by the Column names and holding the current field
     * values. Edits to the returned map do not change the model.
     */
    @Override
    public HashMap<String,String> getData() {
        HashMap<String,String> hm = new HashMap<String, String>();

        hm.put(Column.COL_ORDERID,ORDERID);
        hm.put(Column.COL_PRODUCTID,PRODUCTID);
        hm.put(Column.COL_PRODUCTDIV,PRODUCTDIV);
        hm.put(Column.COL_PRODUCTNAME,PRODUCTNAME);
        hm.put(Column.COL_PRODUCTDESC,PRODUCTDESC);
        hm.put(Column.COL_PURCHASETIME,PURCHASETIME);
        hm.put(Column.COL_PURCHASETOKEN,PURCHASETOKEN);
        hm.put(Column.COL_SIGNATURE,SIGNATURE);
        hm.put(Column.COL_SUBSCRIPTDIV,SUBSCRIPTDIV);
        hm.put(Column.COL_ACTIVATIONDIV,ACTIVATIONDIV);
        hm.put(Column.COL_ACTIVATIONSTART,ACTIVATIONSTART);
        hm.put(Column.COL_ACTIVATIONEND,ACTIVATIONEND);
        hm.put(Column.COL_CONSUMEYN,CONSUMEYN);
        hm.put(Column.COL_PAIDTERM,PAIDTERM);
        hm.put(Column.COL_PAIDTERMUNIT,PAIDTERMUNIT);
        hm.put(Column.COL_SALENO,SALENO);
        hm.put(Column.COL_PTYPE,PTYPE);

        return hm;
    }

    public String getORDERID() {
        return ORDERID;
    }

    public void setORDERID(String oRDERID) {
        ORDERID = oRDERID;
    }

    public String getPRODUCTID() {
        return PRODUCTID;
    }

    public void setPRODUCTID(String pRODUCTID) {
        PRODUCTID = pRODUCTID;
    }

    public String getPRODUCTDIV() {
        return PRODUCTDIV;
    }

    public void setPRODUCTDIV(String pRODUCTDIV) {
        PRODUCTDIV = pRODUCTDIV;
    }

    public String getPRODUCTNAME() {
        return PRODUCTNAME;
    }

    public void setPRODUCTNAME(String pRODUCTNAME) {
        PRODUCTNAME = pRODUCTNAME;
    }

    public String getPRODUCTDESC() {
        return PRODUCTDESC;
    }

    public void setPRODUCTDESC(String pRODUCTDESC) {
        PRODUCTDESC = pRODUCTDESC;
    }

    public String getPURCHASETIME() {
        return PURCHASETIME;
    }

    public void setPURCHASETIME(String pURCHASETIME) {
        PURCHASETIME = pURCHASETIME;
    }

    public String getPURCHASETOKEN() {
        return PURCHASETOKEN;
    }

    public void setPURCHASETOKEN(String pURCHASETOKEN) {
        PURCHASETOKEN = pURCHASETOKEN;
    }

    public String getSIGNATURE() {
        return SIGNATURE;
    }

    public void setSIGNATURE(String sIGNATURE) {
        SIGNATURE = sIGNATURE;
    }

    public String getSUBSCRIPTDIV() {
        return SUBSCRIPTDIV;
    }

    public void setSUBSCRIPTDIV(String sUBSCRIPTDIV) {
        SUBSCRIPTDIV = sUBSCRIPTDIV;
    }

    public String getACTIVATIONDIV() {
        return ACTIVATIONDIV;
    }

    public void setACTIVATIONDIV(String aCTIVATIONDIV) {
        ACTIVATIONDIV = aCTIVATIONDIV;
    }

    public String getACTIVATIONSTART() {
        return ACTIVATIONSTART;
    }

    public void setACTIVATIONSTART(String aCTIVATIONSTART) {
        ACTIVATIONSTART = aCTIVATIONSTART;
    }

    public String getACTIVATIONEND() {
        return ACTIVATIONEND;
    }

    public void setACTIVATIONEND(String aCTIVATIONEND) {
        ACTIVATIONEND = aCTIVATIONEND;
    }

    public String getCONSUMEYN() {
        return CONSUMEYN;
    }

    public void setCONSUMEYN(String cONSUMEYN) {
        CONSUMEYN = cONSUMEYN;
    }

    public String getPAIDTERM() {
        return PAIDTERM;
    }

    public void setPAIDTERM(String pAIDTERM) {
        PAIDTERM = pAIDTERM;
    }

    public String getPAIDTERMUNIT() {
        return PAIDTERMUNIT;
    }

    public void setPAIDTERMUNIT(String pAIDTERMUNIT) {
        PAIDTERMUNIT = pAIDTERMUNIT;
    }

    public String getSALENO() {
        return SALENO;
    }

    public void setSALENO(String sALENO) {
        SALENO = sALENO;
    }

    public String getPTYPE() {
        return PTYPE;
    }

    public void setPTYPE(String pTYPE) {
        PTYPE = pTYPE;
    }

}
