/*
 * Records phone numbers that were sent a friend invitation in the MMSC_INVITE_FRIEND table and
 * reads them back as plain strings. Each static method opens its own WSDBHelperProxy and closes it
 * in a finally block through WSModel.Close. Unlike the request table, rows written here carry no
 * account sequence, only the phone and a send time.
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
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 친구 초대 리스트 정보 저장
 *
 */
public class FriendInviteModel implements WSExceptionData{
	/**
	 * Defaults to an empty string, so getData and equals see "" rather than null on a model that
	 * was never set.
	 */
	private String PHONE="";

	/**
	 * 디비에 삽입을 합니다.
	 */
	public static boolean insertFriendInvite(String phone) throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db=null;
		Cursor c=null;
		StringBuffer query=new StringBuffer();
		try{
			wsdb=new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db=wsdb.getWritableDatabase();

			// Each call writes a new row stamped with the current time from
			// WSUtil.getCurrentTimeStr; this method makes no check for a phone already present.
			ContentValues values=new ContentValues();
			values.put("PHONE",phone);
			values.put("SENDDATE",WSUtil.getCurrentTimeStr());

			// A failed insert throws, so the method returns true whenever it returns at all.
			db.insertOrThrow("MMSC_INVITE_FRIEND", null, values);
		}catch(Exception e){
			WSExceptionDefaultData data=new WSExceptionDefaultData();
			data.inputData("phone",phone);
			// The phone number is attached as exception data for diagnosis.
			throw new WSException(e).setExceptionData(data);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return true;
	}

	/**
	 * 보내진 리스트를 가져온다.
	 */
	public static List<String> getSendedList() throws Exception{
		WSDBHelperProxy wsdb=null;
		SQLiteDatabase db=null;
		Cursor c=null;
		List<String> list=new ArrayList<String>();
		try{
			wsdb=new WSDBHelperProxy(null,WSDBHelperProxy.CURRENT_VERSION);
			db=wsdb.getReadableDatabase();

			StringBuffer query=new StringBuffer();
			// Reads the PHONE column of every row with no filter or ordering; an empty table gives
			// an empty list.
			query.append(" SELECT PHONE FROM MMSC_INVITE_FRIEND");
			c=db.rawQuery(query.toString(), null);

			if(c.moveToFirst()){
				do{
					list.add(c.getString(c.getColumnIndex("PHONE")));
				}while(c.moveToNext());
			}
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}
		return list;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		if(!(obj instanceof FriendInviteModel)){
			return false;
		}
		// Equality depends on the phone number alone.
		return obj.getClass()==this.getClass()&&((FriendInviteModel)obj).getPHONE().equals(this.getPHONE());
	}

	@Override
	public HashMap<String, String> getData() {
		HashMap<String,String> hm=new HashMap<String,String>();
		hm.put("PHONE", PHONE);
		return hm;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}


}
