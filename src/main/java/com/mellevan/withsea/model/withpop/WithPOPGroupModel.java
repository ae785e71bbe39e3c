package com.mellevan.withsea.model.withpop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend group for posts (MMSC_WITHPOP_GROUP) with its members (MMSC_WITHPOP_FRIEND_GROUP).
 * FRIENDCOUNT is filled only by getGroupList.
 */
public class WithPOPGroupModel {
	public final static String table = "MMSC_WITHPOP_GROUP";
	public final static String friendTable = "MMSC_WITHPOP_FRIEND_GROUP";

	private String GROUPSEQ = "";
	private String GROUPNAME = "";
	private String FRIENDCOUNT = "";

	/**
	 * Every group with its member count, in creation order.
	 */
	public static List<WithPOPGroupModel> getGroupList() throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		List<WithPOPGroupModel> list = new ArrayList<WithPOPGroupModel>();
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			c = db.rawQuery(" SELECT G.GROUPSEQ, G.GROUPNAME, "
					+ " (SELECT COUNT(*) FROM " + friendTable + " F WHERE F.GROUPSEQ = G.GROUPSEQ) AS FRIENDCOUNT "
					+ " FROM " + table + " G ORDER BY G.GROUPSEQ ", null);
			while (c.moveToNext()) {
				WithPOPGroupModel item = new WithPOPGroupModel();
				item.GROUPSEQ = c.getString(0);
				item.GROUPNAME = c.getString(1);
				item.FRIENDCOUNT = c.getString(2);
				list.add(item);
			}
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return list;
	}

	public static int getGroupCount() throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			c = db.rawQuery(" SELECT COUNT(*) FROM " + table, null);
			int count = 0;
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			return count;
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
	}

	/**
	 * FRIENDSEQ of every member of the group.
	 */
	public static List<String> getGroupMemberList(String groupSeq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		List<String> list = new ArrayList<String>();
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			c = db.query(friendTable, new String[]{"FRIENDSEQ"}, "GROUPSEQ=?", new String[]{groupSeq}, null, null, null);
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("groupSeq", groupSeq);
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return list;
	}

	/**
	 * Creates a group and returns its new GROUPSEQ.
	 */
	public static long createGroup(String groupName) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("GROUPNAME", groupName);
			return db.insertOrThrow(table, null, values);
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Replaces the members of a group with the given friends.
	 */
	public static void createFriendList(int groupSeq, List<String> friendSeqList) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(friendTable, "GROUPSEQ=?", new String[]{String.valueOf(groupSeq)});
				for (String friendSeq : friendSeqList) {
					ContentValues values = new ContentValues();
					values.put("GROUPSEQ", groupSeq);
					values.put("FRIENDSEQ", friendSeq);
					db.insertOrThrow(friendTable, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	public static void updateGroupName(String groupSeq, String groupName) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("GROUPNAME", groupName);
			db.update(table, values, "GROUPSEQ=?", new String[]{groupSeq});
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Deletes the group and its member rows.
	 */
	public static void delete(String groupSeq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			db.delete(friendTable, "GROUPSEQ=?", new String[]{groupSeq});
			db.delete(table, "GROUPSEQ=?", new String[]{groupSeq});
		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	public String getGROUPSEQ() {
		return GROUPSEQ;
	}

	public String getGROUPNAME() {
		return GROUPNAME;
	}

	public String getFRIENDCOUNT() {
		return FRIENDCOUNT;
	}
}
