package com.mellevan.withsea.model.withchannel;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.util.HashMap;

/**
 * One row of MMSC_WITHCHANNEL_RECEIVE: a partner-follow message received, keyed by sender and
 * message seq.
 */
public class WithChannelModel implements WSExceptionData {
	public final static String table = "MMSC_WITHCHANNEL_RECEIVE";

	private String SENDERSEQ = "";
	private String SEQ = "";
	private String SENDERNAME = "";
	private String SENDERID = "";
	private String RECEVIERSEQ = "";
	private String STATUS = "";
	private String RECEIVEDATE = "";

	/**
	 * Stores the receipt of one follow message.
	 */
	public static void CreateFollowReceiveCheck(WithChannelModel item) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("SENDERSEQ", item.SENDERSEQ);
			values.put("SEQ", item.SEQ);
			values.put("SENDERNAME", item.SENDERNAME);
			values.put("SENDERID", item.SENDERID);
			values.put("RECEIVERSEQ", item.RECEVIERSEQ);
			values.put("STATUS", item.STATUS);
			values.put("RECEIVEDATE", item.RECEIVEDATE);
			db.insertOrThrow(table, null, values);
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(item);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	public void setSENDERSEQ(String sENDERSEQ) {
		SENDERSEQ = sENDERSEQ;
	}

	public void setSEQ(String sEQ) {
		SEQ = sEQ;
	}

	public void setSENDERNAME(String sENDERNAME) {
		SENDERNAME = sENDERNAME;
	}

	public void setSENDERID(String sENDERID) {
		SENDERID = sENDERID;
	}

	public void setRECEVIERSEQ(String rECEVIERSEQ) {
		RECEVIERSEQ = rECEVIERSEQ;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public void setRECEIVEDATE(String rECEIVEDATE) {
		RECEIVEDATE = rECEIVEDATE;
	}

	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("SENDERSEQ", SENDERSEQ);
		data.put("SEQ", SEQ);
		data.put("RECEIVERSEQ", RECEVIERSEQ);
		data.put("STATUS", STATUS);
		data.put("RECEIVEDATE", RECEIVEDATE);
		return data;
	}
}
