/*
 * Keeps rooms and their member lists in the local SQLite database. Room rows live in
 * MMSC_WITHPOP_ROOM and membership rows (ROOMSEQ, TALKERSEQ) live in MMSC_WITHPOP_JOIN. Each
 * static method opens its own WSDBHelperProxy, takes a readable or writable database, runs its
 * query or writes, and releases cursor and handles through WSModel.Close in finally. Any failure
 * is rethrown wrapped in WSException, sometimes with the model or query text attached. Instances
 * hold one room row plus a JOINS string of member nicknames, and getData turns them into a map for
 * exception reports.
 */
package com.mellevan.withsea.model.withpoproom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A plain holder for one MMSC_WITHPOP_ROOM row, plus a JOINS value that is computed only by
 * getRoomDataBySeq. It implements WSExceptionData so that it can be attached to a WSException.
 */
public class WithPOPRoomModel implements WSExceptionData
{
	/**
	 * These are values for the ROOMTYPE column. createRoom(String, String) stores TYPE_RECEIVE.
	 */
	public static final String TYPE_SEND = "1";
	public static final String TYPE_RECEIVE = "2";

	/**
	 * Every field starts as "", so a model that getRoomDataBySeq cannot find keeps "" everywhere.
	 * A column that holds SQL NULL still arrives as null through the setters.
	 */
	private String ROOMSEQ = "";
	private String ACCOUNTSEQ = "";
	private String ROOMMAKER = "";
	private String ROOMNAME = "";
	private String ROOMTYPE = "";
	private String ISALARM = "";
	private String LASTSERVERDATE = "";
	private String JOINS = "";

	/**
	 * Returns the ROOMSEQ of the room to use for wprm. If the maker is not the current account and
	 * a room with that maker exists, its seq is returned and nothing is inserted. Otherwise a new
	 * row is inserted. The new ROOMSEQ is the maker seq followed by the current millisecond time,
	 * so maker "100" at getTime() 5000 gives "1005000". LASTSERVERDATE is not written here.
	 */
	public static String createRoom(WithPOPRoomModel wprm) throws Exception
	{
		String roomseq = "";
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase wdb = null;
		SQLiteDatabase rdb = null;
		Cursor c = null;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			wdb = wsdb.getWritableDatabase();
			rdb = wsdb.getReadableDatabase();

			// a room made by someone else is reused if it already exists
			if (wprm.getROOMMAKER().equals(WSUtil.getStatus(WSStatusTypeEnum.accountSeq)) == false)
			{
				StringBuffer query = new StringBuffer();
				query.append("select ROOMSEQ from MMSC_WITHPOP_ROOM where ROOMMAKER=?");
				c = rdb.rawQuery(query.toString(), new String[] { String.valueOf(wprm.getROOMMAKER()) });

				// Only the first matching row is used if several rooms share the maker.
				if (c.moveToFirst())
				{
					roomseq = c.getString(0);
					return roomseq;
				}
			}

			roomseq = wprm.getROOMMAKER() + new Date().getTime();
			ContentValues values = new ContentValues();
			values.put("ROOMSEQ", roomseq);
			values.put("ACCOUNTSEQ", wprm.getACCOUNTSEQ());
			values.put("ROOMTYPE", wprm.getROOMTYPE());
			values.put("ISALARM", wprm.getISALARM());
			values.put("ROOMMAKER", wprm.getROOMMAKER());
			values.put("ROOMNAME", wprm.getROOMNAME());
			wdb.insert("MMSC_WITHPOP_ROOM", null, values);
		}
		catch (Exception e)
		{
			// wprm goes along as exception data, so its fields appear in the report through
			// getData.
			throw new WSException(e).setExceptionData(wprm);
		}
		finally
		{
			WSModel.Close(c, rdb, wdb, wsdb);
		}

		return roomseq;
	}

	/**
	 * Replaces the whole member list of a room. All join rows for roomseq are deleted first, then
	 * one row is inserted per entry in list. An empty list leaves the room with no members.
	 * Because the delete runs before the loop, a null list fails only after the old members are
	 * already gone.
	 */
	public static void updateRoomJoins(List<String> list, String roomseq) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase wdb = null;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			wdb = wsdb.getWritableDatabase();
			String earr[] =
			{ roomseq };
			wdb.delete("MMSC_WITHPOP_JOIN", "ROOMSEQ=?", earr);

			for (String fseq : list)
			{
				ContentValues values = new ContentValues();
				values.put("ROOMSEQ", roomseq);
				values.put("TALKERSEQ", fseq);
				wdb.insert("MMSC_WITHPOP_JOIN", null, values);
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(null, wdb, wsdb);
		}
	}

	/**
	 * Loads one room by ROOMSEQ. If no row matches, the model is returned with all fields still
	 * "". JOINS comes from a correlated subquery: members whose TALKERSEQ matches a FRIENDSEQ in
	 * MMSC_ACCOUNTFRIEND contribute their NICKNAME, joined with commas, so two such members give
	 * something like "A,B". Members with no friend row are skipped. With no matching members,
	 * group_concat yields NULL.
	 */
	public static WithPOPRoomModel getRoomDataBySeq(String seq) throws Exception
	{
		WithPOPRoomModel roommodel = new WithPOPRoomModel();

		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("SELECT ");
			query.append("*");
			query.append("  ,( ");
			query.append("    select ");
			query.append("     group_concat(NICKNAME,',') ");
			query.append("    from ");
			query.append("     MMSC_ACCOUNTFRIEND ");
			query.append("    where ");
			query.append("     FRIENDSEQ in ");
			query.append("     ( ");
			query.append(" \t     select ");
			query.append(" \t \t  TALKERSEQ ");
			query.append(" \t\t from ");
			query.append(" \t\t  MMSC_WITHPOP_JOIN ");
			query.append(" \t\t where ");
			query.append(" \t\t  ROOMSEQ=a.ROOMSEQ ");
			query.append(" \t   ) ");
			query.append("   ) as JOINS ");
			query.append(" FROM MMSC_WITHPOP_ROOM as a ");
			query.append(" WHERE ROOMSEQ=?");

			c = db.rawQuery(query.toString(), new String[] { String.valueOf(seq) });

			// Only the first row is read. ROOMSEQ=? selects by key, and the setters read columns
			// by name rather than position.
			if (c.moveToFirst())
			{
				roommodel.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
				roommodel.setISALARM(c.getString(c.getColumnIndex("ISALARM")));
				roommodel.setLASTSERVERDATE(c.getString(c.getColumnIndex("LASTSERVERDATE")));
				roommodel.setROOMTYPE(c.getString(c.getColumnIndex("ROOMTYPE")));
				roommodel.setROOMNAME(c.getString(c.getColumnIndex("ROOMNAME")));
				roommodel.setROOMSEQ(c.getString(c.getColumnIndex("ROOMSEQ")));
				roommodel.setROOMMAKER(c.getString(c.getColumnIndex("ROOMMAKER")));

				roommodel.setJOINS(c.getString(c.getColumnIndex("JOINS")));
			}
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(roommodel);
		}
		finally
		{
			WSModel.Close(c, db, wsdb);
		}

		return roommodel;
	}

	/**
	 * Flips the alarm inside SQL, so no read round trip is needed. 'Y' becomes 'N', and any other
	 * value, including NULL, becomes 'Y'. An unknown rseq updates nothing and raises no error.
	 */
	public static void toggleAlarm(String rseq) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("update MMSC_WITHPOP_ROOM set ISALARM=");
			query.append("case when ISALARM='Y' then 'N' else 'Y' end");
			query.append(" where ROOMSEQ=?");

			db.execSQL(query.toString(), new Object[] { rseq });
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * The name and seq are bound as parameters, so quotes in name are stored as typed. An unknown
	 * rseq changes nothing.
	 */
	public static void changeName(String rseq, String name) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("update MMSC_WITHPOP_ROOM set ROOMNAME=?");
			query.append(" where ROOMSEQ=?");

			db.execSQL(query.toString(), new Object[] { name, rseq });
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Returns one FriendModel per join row of the room, in cursor order, or an empty list when the
	 * room has no members. Each member costs a separate FriendModel.getFriendDataBySeq call while
	 * this cursor is still open.
	 */
	public static List<FriendModel> getJoinsList(String roomseq) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		List<FriendModel> result;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			result = new ArrayList<FriendModel>();
			StringBuffer query = new StringBuffer();

			query.append(" select ");
			query.append(" TALKERSEQ ");
			query.append(" from MMSC_WITHPOP_JOIN ");
			query.append(" where ");
			query.append(" ROOMSEQ=? ");

			c = db.rawQuery(query.toString(), new String[] { String.valueOf(roomseq) });

			if (c.moveToFirst())
			{
				for (; !c.isAfterLast(); c.moveToNext())
				{
					String friendseq = c.getString(0);
					FriendModel fm = FriendModel.getFriendDataBySeq(friendseq);
					result.add(fm);
				}
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(c, db, wsdb);
		}

		return result;
	}

	/**
	 * Runs the same query as getJoinsList but returns the raw TALKERSEQ strings without looking up
	 * friends. The list is empty when no rows match.
	 */
	public static List<String> getJoinsSeqList(String roomseq) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		List<String> result;

		try
		{
			result = new ArrayList<String>();
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			StringBuffer query = new StringBuffer();

			query.append(" select ");
			query.append(" TALKERSEQ ");
			query.append(" from MMSC_WITHPOP_JOIN ");
			query.append(" where ");
			query.append(" ROOMSEQ=? ");

			c = db.rawQuery(query.toString(), new String[] { String.valueOf(roomseq) });

			if (c.moveToFirst())
			{
				for (; !c.isAfterLast(); c.moveToNext())
				{
					String friendseq = c.getString(0);
					result.add(friendseq);
				}
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(c, db, wsdb);
		}
		return result;
	}

	/**
	 * Single-member form that wraps friendSeq in a one-element list. Any exception from the list
	 * overload, which is already a WSException, is wrapped once more.
	 */
	public static void deleteJoiners(String friendSeq, String roomseq) throws Exception
	{
		try
		{
			List<String> fList = new ArrayList<String>();
			fList.add(friendSeq);

			deleteJoiners(fList, roomseq);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	/**
	 * Deletes the join row for each (roomseq, friendseq) pair separately. Entries that are not
	 * members of the room simply match nothing.
	 */
	public static void deleteJoiners(List<String> fList, String roomseq) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase wdb = null;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			wdb = wsdb.getWritableDatabase();

			for (String friendseq : fList)
			{
				ContentValues members = new ContentValues();

				members.put("ROOMSEQ", roomseq);
				members.put("TALKERSEQ", friendseq);
				wdb.delete("MMSC_WITHPOP_JOIN", "ROOMSEQ=? and TALKERSEQ=?", new String[]
				{ roomseq, friendseq });
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(null, wdb, wsdb);
		}
	}

	/**
	 * Removes a room and everything keyed to it by ROOMSEQ. Files, message receivers, unsent
	 * receive checks, messages and joins are deleted before the room row itself. Each delete
	 * stands alone, so if a later one throws, the earlier deletions remain.
	 */
	public static void delete(String rseq) throws Exception
	{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			String rarr[] =
			{ rseq };

			db.delete("MMSC_WITHPOP_FILES", "ROOMSEQ=?", rarr);
			db.delete("MMSC_WITHPOP_MESSAGE_RECEIVER", "ROOMSEQ=?", rarr);
			db.delete("MMSC_WITHPOP_RECEIVE_CHECK_NOTSEND", "ROOMSEQ=?", rarr);
			db.delete("MMSC_WITHPOP_MESSAGE", "ROOMSEQ=?", rarr);
			db.delete("MMSC_WITHPOP_JOIN", "ROOMSEQ=?", rarr);
			db.delete("MMSC_WITHPOP_ROOM", "ROOMSEQ=?", rarr);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * Finds or creates the room for messages from senderSeq. Unlike the model overload, the
	 * ROOMMAKER lookup runs without checking the current account. A new room is named after the
	 * sender's friend NAME, typed TYPE_RECEIVE, starts with alarm 'Y' and sendDate as
	 * LASTSERVERDATE, and gets the sender as its only member.
	 */
	public static String createRoom(String senderSeq, String sendDate) throws Exception
	{
		String roomseq = "";
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase wdb = null;
		SQLiteDatabase rdb = null;
		Cursor c = null;

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			wdb = wsdb.getWritableDatabase();
			rdb = wsdb.getReadableDatabase();
			StringBuffer query = new StringBuffer();

			query.append(" select ROOMSEQ from MMSC_WITHPOP_ROOM ");
			query.append(" where ROOMMAKER=? ");

			c = rdb.rawQuery(query.toString(), new String[] { String.valueOf(senderSeq) });

			// reuse the sender's room if one exists
			if (c.moveToFirst())
			{
				roomseq = c.getString(0);
				return roomseq;
			}

			// The seq scheme matches the other createRoom overload: sender seq plus current
			// milliseconds.
			roomseq = senderSeq + new Date().getTime();
			FriendModel fm = FriendModel.getFriendDataBySeq(senderSeq);

			ContentValues values = new ContentValues();
			values.put("ROOMSEQ", roomseq);
			values.put("ACCOUNTSEQ", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
			values.put("ROOMMAKER", senderSeq);
			values.put("ROOMNAME", fm.getNAME());
			values.put("ROOMTYPE", WithPOPRoomModel.TYPE_RECEIVE);
			values.put("ISALARM", "Y");
			values.put("LASTSERVERDATE", sendDate);
			wdb.insert("MMSC_WITHPOP_ROOM", null, values);

			ContentValues members = new ContentValues();

			members.put("ROOMSEQ", roomseq);
			members.put("TALKERSEQ", senderSeq);
			wdb.insert("MMSC_WITHPOP_JOIN", null, members);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(c, wdb, rdb, wsdb);
		}

		return roomseq;
	}

	/**
	 * Returns the FILENUM values of one message's rows in MMSC_WITHPOP_FILES, ascending. The list
	 * is empty when none match.
	 */
	public static ArrayList<String> getRoomImgMsgSeqList(String msgseq) throws Exception
	{
		Cursor c = null;
		StringBuffer query = null;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		ArrayList<String> ret = new ArrayList<String>();

		try
		{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			query = new StringBuffer();
			// with transmission quality "M" the files marked as satellite are left out
			if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M"))
			{
				query.append(" select FILENUM from MMSC_WITHPOP_FILES where MSGSEQ=? and (ISSATELLITE IS NULL OR ISSATELLITE!='Y' ) order by FILENUM asc");
			}
			else
			{
				query.append(" select FILENUM from MMSC_WITHPOP_FILES where MSGSEQ=? order by FILENUM asc");
			}
			c = db.rawQuery(query.toString(), new String[] { String.valueOf(msgseq) });

			if (c.moveToFirst())
			{
				for (; !c.isAfterLast(); c.moveToNext())
				{
					ret.add(c.getString(c.getColumnIndex("FILENUM")));
				}
			}
		}
		catch (Exception e)
		{
			// The query text is attached only if it was built before the failure. A failure during
			// the status lookup or connection open leaves query null.
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			if (query != null)
			{
				data.inputData("query", query.toString());
			}
			throw new WSException(e).setExceptionData(data);
		}
		finally
		{
			WSModel.Close(c, db, wsdb);
		}
		return ret;
	}

	/**
	 * Exposes all eight fields under their column names. setExceptionData uses this map when a
	 * model is attached to a WSException.
	 */
	@Override
	public HashMap<String, String> getData()
	{
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ROOMSEQ", ROOMSEQ);
		hm.put("ACCOUNTSEQ", ACCOUNTSEQ);
		hm.put("ROOMMAKER", ROOMMAKER);
		hm.put("ROOMNAME", ROOMNAME);
		hm.put("ROOMTYPE", ROOMTYPE);
		hm.put("ISALARM", ISALARM);
		hm.put("LASTSERVERDATE", LASTSERVERDATE);
		hm.put("JOINS", JOINS);

		return hm;
	}

	public String getROOMSEQ()
	{
		return ROOMSEQ;
	}

	public void setROOMSEQ(String rOOMSEQ)
	{
		ROOMSEQ = rOOMSEQ;
	}

	public String getACCOUNTSEQ()
	{
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ)
	{
		ACCOUNTSEQ = aCCOUNTSEQ;
	}

	public String getROOMNAME()
	{
		return ROOMNAME;
	}

	public void setROOMNAME(String rOOMNAME)
	{
		ROOMNAME = rOOMNAME;
	}

	public String getROOMTYPE()
	{
		return ROOMTYPE;
	}

	public void setROOMTYPE(String rOOMTYPE)
	{
		ROOMTYPE = rOOMTYPE;
	}

	public String getISALARM()
	{
		return ISALARM;
	}

	public void setISALARM(String iSALARM)
	{
		ISALARM = iSALARM;
	}

	public String getLASTSERVERDATE()
	{
		return LASTSERVERDATE;
	}

	public void setLASTSERVERDATE(String lASTSERVERDATE)
	{
		LASTSERVERDATE = lASTSERVERDATE;
	}

	public String getJOINS()
	{
		return JOINS;
	}

	public void setJOINS(String jOINS)
	{
		JOINS = jOINS;
	}

	public String getROOMMAKER()
	{
		return ROOMMAKER;
	}

	public void setROOMMAKER(String rOOMMAKER)
	{
		ROOMMAKER = rOOMMAKER;
	}

}
