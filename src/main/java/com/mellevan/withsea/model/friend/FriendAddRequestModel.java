/*
 * Reads and writes the MMSC_FRIEND_ADD_REQUEST SQLite table. Each row ties the logged-in account's
 * sequence, read from WSUtil.getStatus, to a requested id and a two-digit status code. Every
 * static method opens its own WSDBHelperProxy, runs one query or statement, and closes cursor,
 * database and helper in a finally block through WSModel.Close, so no connection is shared between
 * calls. insertAddRequest creates a row with status BEFORE, changeStatus moves it to another code,
 * and getList, getModel and delete read or remove rows for the current account only. Failures are
 * rethrown as WSException, some carrying the input or query text as exception data.
 */
package com.mellevan.withsea.model.friend;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class Name : FriendAddRequestModel
 * Description : 친구추가 요청 정보
 */

public class FriendAddRequestModel implements WSExceptionData {
	/**
	 * 요청 받지 못한경우
	 */
	public static final String BEFORE="00";
	/**
	 * 신청중인경우
	 */
	public static final String ING="01";
	/**
	 * 완료된경우 (친구 된후)
	 */
	public static final String DONE="02";

	/**
	 * 아이디 없음
	 */
	public static final String NOID="03";

	/**
	 * Fields mirror the three table columns and start as empty strings, so a model never filled
	 * from a row reports "" rather than null.
	 */
	private String ACCOUNTSEQ="";
	private String REQUESTID="";
	private String REQUESTSTATUSCODE="";


	/**
	 * Returns every request row stored for the current account; an account with no rows gives an
	 * empty list, not null.
	 */
	public static List<FriendAddRequestModel> getList() throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db=null;
		Cursor c=null;
		List<FriendAddRequestModel> list=new ArrayList<FriendAddRequestModel>();
		try{
			wsdb=new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db=wsdb.getReadableDatabase();

			String accountSeq=WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			StringBuffer query=new StringBuffer();
			query.append(" select ");
			query.append(" * ");
			query.append(" from MMSC_FRIEND_ADD_REQUEST");
			query.append(" where ACCOUNTSEQ=" + accountSeq);

			c=db.rawQuery(query.toString(), null);

			// moveToFirst is false on an empty cursor, which skips the loop; otherwise each row
			// becomes one model until moveToNext runs past the last row.
			if(c.moveToFirst()){
				do{
					FriendAddRequestModel item=new FriendAddRequestModel();
					item.setAccountSeq(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
					item.setRequestId(c.getString(c.getColumnIndex("REQUESTID")));
					item.setRequestStatusCode(c.getString(c.getColumnIndex("REQUESTSTATUSCODE")));

					list.add(item);
				}while(c.moveToNext());
			}
		}catch(Exception e){
			// Any failure, including a missing column, is rethrown as WSException; the finally
			// block still closes whatever was opened.
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return list;
	}

	/**
	 * 요청ID로 리퀘스트 정보를 가져온다.
	 */
	public static FriendAddRequestModel getModel(String requestId) throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db=null;
		Cursor c=null;
		FriendAddRequestModel item;
		try{
			wsdb=new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db=wsdb.getReadableDatabase();

			String accountSeq=WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			StringBuffer query=new StringBuffer();
			query.append(" select ");
			query.append(" * ");
			query.append(" from MMSC_FRIEND_ADD_REQUEST");
			query.append(" where ACCOUNTSEQ=" + accountSeq + " and REQUESTID=?");

			// String.valueOf turns a null requestId into the text "null", so a null argument looks
			// up that literal id instead of failing.
			c=db.rawQuery(query.toString(), new String[]{String.valueOf(requestId)});

			// The model is created before the cursor is checked, so when no row matches the caller
			// gets a model with empty-string fields, never null; test getRequestId() for "" to
			// detect a miss.
			item=new FriendAddRequestModel();
			if(c.moveToFirst()){

				item.setAccountSeq(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
				item.setRequestId(c.getString(c.getColumnIndex("REQUESTID")));
				item.setRequestStatusCode(c.getString(c.getColumnIndex("REQUESTSTATUSCODE")));

			}
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return item;
	}

	/**
	 * 요청 상태를 업데이트한다.
	 */
	public static void changeStatus(String requestId,String status)throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db=null;
		StringBuffer query=new StringBuffer();
		try{
			wsdb=new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db=wsdb.getWritableDatabase();

			String accountseq=WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			query.append("update MMSC_FRIEND_ADD_REQUEST set ");
			query.append("REQUESTSTATUSCODE=?");
			query.append(" where ");
			query.append("ACCOUNTSEQ='" +accountseq +"' and REQUESTID=?");
			// Both values are bound; an update that matches no row changes nothing and raises no
			// error, and execSQL gives no count of changed rows.
			db.execSQL(query.toString(), new Object[]{String.valueOf(status), String.valueOf(requestId)});
		}catch(Exception e){
			// The query text goes into the exception data for diagnosis; if the failure happens
			// before the query is built, for example while opening the database, the recorded text
			// is empty.
			WSExceptionDefaultData data=new WSExceptionDefaultData();
			data.inputData("query",query.toString());
			throw new WSException(e).setExceptionData(data);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * 요청 디비에 요청정보를 넣는다. false가 나온다면 요청정보가 이미 있는 경우임
	 */
	public static boolean insertAddRequest(String requestId)throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db=null;
		Cursor c=null;
		StringBuffer query=new StringBuffer();
		try{
			String accountSeq=WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

			wsdb=new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db=wsdb.getWritableDatabase();

			query.append(" select ");
			query.append(" count(*) ");
			query.append(" from ");
			query.append(" MMSC_FRIEND_ADD_REQUEST ");
			query.append(" where ");
			query.append(" ACCOUNTSEQ='" + accountSeq+"' and REQUESTID=?");
			// Counts existing rows for this account and id, which decides whether a new row is
			// inserted.
			c=db.rawQuery(query.toString(), new String[]{String.valueOf(requestId)});

			int retnum=0;
			if(c.moveToFirst()){
					retnum=c.getInt(0);
			}
			// A count above zero returns false without writing; the finally block still closes the
			// cursor and database. Example: a second call with the same id sees count 1 and
			// returns false.
			if(retnum>0){
				return false;
			}else{
				ContentValues values=new ContentValues();
				values.put("ACCOUNTSEQ",accountSeq);
				values.put("REQUESTID",requestId);
				values.put("REQUESTSTATUSCODE",BEFORE);//기본은 요청받지 않은경우이다.

				// insertOrThrow raises an exception on failure instead of returning -1, so
				// reaching the final return true means the row was written.
				db.insertOrThrow("MMSC_FRIEND_ADD_REQUEST", null, values);
			}
		}catch(Exception e){
			WSExceptionDefaultData data=new WSExceptionDefaultData();
			data.inputData("requestId",requestId);
			throw new WSException(e).setExceptionData(data);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return true;
	}




	/**
	 * 요청 정보를 삭제함
	 */
	public static void delete(String requestId) throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db=null;
		try{
			wsdb=new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db=wsdb.getWritableDatabase();

			String accountSeq=WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			String[] marr={accountSeq,requestId};
			// Account and id are both bound; when no row matches, nothing is removed and no error
			// is raised.
			db.delete("MMSC_FRIEND_ADD_REQUEST", "ACCOUNTSEQ=? and REQUESTID=?", marr);
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}
	@Override
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		if(!(obj instanceof FriendAddRequestModel)){
			return false;
		}
		// Equality uses account sequence and request id only, so two models differing only in
		// status code are equal; the getClass check also makes instances of different subclasses
		// unequal.
		return obj.getClass()==this.getClass()&&((FriendAddRequestModel)obj).getAccountSeq().equals(this.getAccountSeq())&&((FriendAddRequestModel)obj).getRequestId().equals(this.getRequestId());
	}
	@Override
	public int hashCode() {
		int hash=3;
		// Adds the two field hashes to 89*3=267, counting a null field as 0; with both fields null
		// the result is 267. The fields are the same ones equals compares.
		hash=89*hash+(this.getAccountSeq()==null?0:this.getAccountSeq().hashCode())+(this.getRequestId()!=null?this.getRequestId().hashCode():0);
		return hash;
	}
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm=new HashMap<String, String>();
		hm.put("ACCOUNTSEQ",ACCOUNTSEQ);
		hm.put("REQUESTID", REQUESTID);
		hm.put("REQUESTSTATUSCODE", REQUESTSTATUSCODE);
		return hm;
	}
	public String getAccountSeq() {
		return ACCOUNTSEQ;
	}
	public void setAccountSeq(String accountSeq) {
		this.ACCOUNTSEQ = accountSeq;
	}
	public String getRequestId() {
		return REQUESTID;
	}
	public void setRequestId(String requestId) {
		this.REQUESTID = requestId;
	}
	public String getRequestStatusCode() {
		return REQUESTSTATUSCODE;
	}
	public void setRequestStatusCode(String requestStatusCode) {
		this.REQUESTSTATUSCODE = requestStatusCode;
	}

}
