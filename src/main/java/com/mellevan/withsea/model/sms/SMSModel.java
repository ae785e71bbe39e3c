/*
 * Stores outgoing SMS records in MMSC_SMS_SEND, kept separate per logged-in account. Every read,
 * and the status update, filters by the account sequence that WSUtil.getStatus returns at call
 * time, so results depend on who is logged in when the call runs. inputSMS stamps a new record
 * with that account, a time-based NUM and the BEFORE status, and updateStatus later moves it to
 * another status. Rows are rebuilt into objects through getModelByCursor, which parses STATUS by
 * enum name. Each method opens and closes its own helper and wraps failures in WSException.
 */
package com.mellevan.withsea.model.sms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One SMS row; equality is keyed on NUM together with ACCOUNTSEQ, and getData exposes every field
 * as strings for exception data.
 */
public class SMSModel implements WSExceptionData {
	
	public static final String table = "MMSC_SMS_SEND";
	
	/**
	 * Persisted as the constant's name and read back with valueOf, so renaming a constant makes
	 * rows that already hold the old name unreadable.
	 */
	public static enum SENDSTATUS{
		BEFORE,
		DONE,
		FAIL
	}//end public static enum SENDSTATUS
	
	public final class Column{
		public static final String NUM = "NUM";
		public static final String ACCOUNTSEQ = "ACCOUNTSEQ";
		public static final String PHONE = "PHONE";
		public static final String TELCODE = "TELCODE";
		public static final String DATE = "DATE";
		public static final String MSG = "MSG";
		public static final String STATUS = "STATUS";
	}//end inner class Column
	
	/**
	 * Empty strings and BEFORE by default keep equals, hashCode and getData from meeting null
	 * unless a setter or a cursor stores one.
	 */
	private String NUM = "";
	private String ACCOUNTSEQ = "";
	private String PHONE = "";
	private String TELCODE = "";
	private String DATE = "";
	private String MSG = "";
	private SENDSTATUS STATUS = SENDSTATUS.BEFORE;
	
	/**
	 * Returns an empty default model, not null, when no row matches both the number and the
	 * current account.
	 */
	public static SMSModel getSMSDataByNum(String num) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		SMSModel smsModel = null;
		
		try{
			// The model is created before the query so that a failure can still attach it to the
			// thrown exception.
			smsModel = new SMSModel();

			String loginSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			
			// A null column list selects every column, which getModelByCursor needs.
			c = db.query( 
					table, 
					null, 
					SMSModel.Column.NUM + "=? and " + SMSModel.Column.ACCOUNTSEQ +"=?", 
					new String[]{ num, loginSeq }, 
					null, null, null);
			
			if(c.moveToFirst()){
				smsModel = SMSModel.getModelByCursor(c);
			}//end if
			
		}catch(Exception e){
			throw new WSException(e).setExceptionData(smsModel);
		}finally{
			WSModel.Close(c, db, wsdb);
		}//end try~catch~finally
		return smsModel;
	}//end public static SMSModel getSMSDataByNum(String num) throws Exception
	
	public static ArrayList<SMSModel> getSMSList() throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<SMSModel> list;
		
		try{
			list = new ArrayList<SMSModel>();
			
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			String loginSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			// Only the current account's rows are returned, ordered by DATE descending.
			c = db.query( 
					table, 
					null, 
					Column.ACCOUNTSEQ + "=?", 
					new String[]{ loginSeq }, 
					null, null, Column.DATE + " desc");
			
			if(c.moveToFirst()){
				do{
					list.add(SMSModel.getModelByCursor(c));
				}while(c.moveToNext());
			}//end if
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}//end try~catch~finally
		return list;
	}//end public static ArrayList<SMSModel> getSMSList() throws Exception

	public static ArrayList<SMSModel> getSMSListByStatus(SENDSTATUS status) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<SMSModel> list;
		
		try{
			list = new ArrayList<SMSModel>();
			
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
			String loginSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			c = db.query( 
					table, 
					null, 
					Column.ACCOUNTSEQ + "=? and " + Column.STATUS + "=?", 
					new String[]{ loginSeq, status.toString() }, 
					null, null, null);
			
			if(c.moveToFirst()){
				do{
					list.add(SMSModel.getModelByCursor(c));
				}while(c.moveToNext());
			}//end if
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(c, db, wsdb);
		}//end try~catch~finally
		return list;
	}//end public static ArrayList<SMSModel> getSMSListByStatus(SENDSTATUS status) throws Exception
	
	/**
	 * Reads only the row the cursor is on and does not move it; callers must position it first, as
	 * the list loops do with moveToFirst and moveToNext.
	 */
	public static SMSModel getModelByCursor(Cursor c) throws WSException{
		SMSModel smsModel = new SMSModel();
		try{

			smsModel.setNUM(c.getString(c.getColumnIndex(Column.NUM)));
			smsModel.setACCOUNTSEQ(c.getString(c.getColumnIndex(Column.ACCOUNTSEQ)));
			smsModel.setDATE(c.getString(c.getColumnIndex(Column.DATE)));
			smsModel.setMSG(c.getString(c.getColumnIndex(Column.MSG)));
			smsModel.setPHONE(c.getString(c.getColumnIndex(Column.PHONE)));
			smsModel.setTELCODE(c.getString(c.getColumnIndex(Column.TELCODE)));
			// valueOf throws on text that names no constant, and the exception then carries the
			// partly filled model.
			smsModel.setSTATUS(SENDSTATUS.valueOf(c.getString(c.getColumnIndex(Column.STATUS))));
			
		}catch(Exception e){
			throw new WSException(e).setExceptionData(smsModel);
		}//end try~catch
		return smsModel;
	}//end public static SMSModel getModelByCursor(Cursor c)
	
	public static void updateStatus(String num, SENDSTATUS status, String date) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			String loginSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			ContentValues values = new ContentValues();
			values.put(SMSModel.Column.STATUS, status.toString());
			
			// date가 null이 아니면 넣어주도록 한다.
			if(date != null){
				values.put(SMSModel.Column.DATE, date);
			}//end if
			
			// Changes only the row with this number for the current account; if nothing matches,
			// no row is changed and no error is raised.
			db.update(
					table, 
					values,
					SMSModel.Column.NUM + "=? and " + Column.ACCOUNTSEQ + "=?",
					new String[]{num, loginSeq});
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}//end try~catch~finally
	}//end public static void updateStatus(String num, SENDSTATUS status, String date) throws Exception
	
	/**
	 * Overwrites the caller's ACCOUNTSEQ, NUM and STATUS in place and returns that same instance
	 * with the generated number.
	 */
	public static SMSModel inputSMS(SMSModel model) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			// accountSeq setting
			String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			// NUM을 유일하게 생성한다.
			String _num = "" + new Date().getTime();
			
			// value의 binding
			model.setACCOUNTSEQ(accountSeq);
			// NUM is the current time in milliseconds as text; for example, a clock reading of
			// 1700000000000 gives "1700000000000".
			model.setNUM(_num);
			model.setSTATUS(SENDSTATUS.BEFORE);
			// contentvalues 생성 및 데이터 build
			ContentValues values = new ContentValues();
			values.put(Column.ACCOUNTSEQ, model.getACCOUNTSEQ());
			values.put(Column.DATE, model.getDATE());
			values.put(Column.MSG, model.getMSG());
			values.put(Column.NUM, model.getNUM());
			values.put(Column.PHONE, model.getPHONE());
			values.put(Column.TELCODE, model.getTELCODE());
			values.put(Column.STATUS, model.getSTATUS().toString());
			// Throws on a constraint failure, and the exception carries the already stamped model.
			db.insertOrThrow(table, null, values);
			
		}catch(Exception e){
			throw new WSException(e).setExceptionData(model);
		}finally{
			WSModel.Close(null, db, wsdb);
		}//end try~catch~finally
		
		return model;
	}//end public static SMSModel inputSMS(SMSModel model) throws Exception
	
	/**
	 * 불필요한 SMS모델을 삭제합니다.
	 * @param num
	 * @throws Exception
	 */
	public static void deleteSMS(String num) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try{
			
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();

			// The condition uses NUM alone, so a matching row is deleted whatever its account.
			db.delete(SMSModel.table, SMSModel.Column.NUM +"=?", new String[]{ num });
			
		}catch(Exception e){
			throw new WSException(e);
		}finally{
			WSModel.Close(null, db, wsdb);
		}//end try~catch~finally
		
	}//end public static void deleteSMS(String num) throws Exception

	/**
	 * Both NUM and ACCOUNTSEQ must match, because the same number can exist under different
	 * accounts.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj == null) return false;
		else if(!(obj instanceof SMSModel)) return false;
		else return obj.getClass() == this.getClass() && ((SMSModel)obj).getNUM().equals(this.getNUM()) && ((SMSModel)obj).getACCOUNTSEQ().equals(this.getACCOUNTSEQ());
	}//end public boolean equals(Object obj)
	
	@Override
	public int hashCode(){
		int hash = 3;
		// Seeded with 3, this gives 267 plus the two field hashes, with null fields counting as
		// zero; both fields null gives 267.
		hash = 89 * hash + (this.getNUM() == null ? 0 : this.getNUM().hashCode()) + (this.getACCOUNTSEQ() == null ? 0 : this.getACCOUNTSEQ().hashCode());
		return hash;
	}//end public int hashCode()
	
	/**
	 * STATUS is stored by its enum name, the same text that is written to the STATUS column.
	 */
	@Override
	public HashMap<String, String> getData(){
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(Column.NUM, this.NUM);
		hm.put(Column.ACCOUNTSEQ, this.getACCOUNTSEQ());
		hm.put(Column.PHONE, this.PHONE);
		hm.put(Column.TELCODE, this.TELCODE);
		hm.put(Column.DATE, this.DATE);
		hm.put(Column.MSG, this.MSG);
		hm.put(Column.STATUS, this.STATUS.toString());
		return hm;
	}//end public HashMap<String, String> getData()

	public String getNUM() {
		return NUM;
	}

	public void setNUM(String nUM) {
		NUM = nUM;
	}

	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ) {
		ACCOUNTSEQ = aCCOUNTSEQ;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String dATE) {
		DATE = dATE;
	}

	public String getMSG() {
		return MSG;
	}

	public void setMSG(String mSG) {
		MSG = mSG;
	}

	public SENDSTATUS getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(SENDSTATUS sTATUS) {
		STATUS = sTATUS;
	}

	public String getTELCODE() {
		return TELCODE;
	}

	public void setTELCODE(String tELCODE) {
		TELCODE = tELCODE;
	}
	
}//end public class SMSModel
