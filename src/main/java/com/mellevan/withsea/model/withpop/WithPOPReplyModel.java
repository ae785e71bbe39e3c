/*
 * Stores, updates and reads reply records in the local SQLite table MMSC_WITHPOP_REPLY, and is
 * also the reply object that those methods fill and return. Each static method builds its own
 * WSDBHelperProxy, opens a readable or writable database, runs one statement, and closes the
 * cursor, database and helper through WSModel.Close in a finally block, so no connection is kept
 * between calls. getMsgReplySeq computes the next per-message MSGREPLYSEQ for a new model, and
 * insertDatabase stores the model and writes the new row id back as REPLYSEQ. setStatus later
 * changes STATUS, which the count, latest-reply and pending-reply queries filter on as the text
 * '1' or '0'. Failures are rethrown as WSException with either the model or the query and
 * arguments attached.
 */
package com.mellevan.withsea.model.withpop;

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

import org.apache.commons.lang.StringUtils;

/**
 * Implements WSExceptionData so that a model can be attached to a WSException, whose report is
 * built from getData.
 */
public class WithPOPReplyModel implements WSExceptionData{
	/** 전송 실패 */
	public final static int SENDFAIL = -1;
	/** 전송 시작 전 */
	public final static int BEFORE = 0;
	/**전송 완료 */
	public final static int SENDDONE = 1;
	
	/**
	 * Row id of the reply as text; empty until insertDatabase or getModelByReplySeq fills it.
	 * equals and hashCode use only this field.
	 */
	private String REPLYSEQ = "";			//답장 시퀀스
	private String REPLYACCOUNTSEQ = "";	//답장 보내준 사람 시퀀스
	private String MSGSEQ = "";				//답장에 대한 메시지 시퀀스
	private String TOACCOUNTSEQ = "";		//로그인 한사람 시퀀스(받는사람 속성)
	private String REPLYDATE = "";			//답장 날자
	private String REPLYPLACE = "";			//답장 위치
	private String REPLYNAME = "";			//답장 이름
	private String REPLYBODY = "";			//답장 내용
	/**
	 * Stored as text; the queries in this class test for '1' and '0', the same values as SENDDONE
	 * and BEFORE.
	 */
	private String STATUS = "";				//답장 상태
	/**
	 * Not a table column: insertDatabase never writes it. It is read from
	 * MMSC_ACCOUNTFRIEND.STATUS through a left join, and is '' when the replier has no friend row.
	 */
	private String REPLYFRIENDSTATUS="";	//답장 친구 상태
	/**
	 * getNotViewCount counts only rows whose value is exactly 'N', and updateIsView sets it to
	 * 'Y'. The empty default is stored as is and is counted as neither.
	 */
	private String ISVIEW="";	//확인 여부
	private String TOPERSONNAMES = "";		//여러명 보낼 경우
	/**
	 * Per-message reply number from getMsgReplySeq. It is separate from REPLYSEQ and starts at 1
	 * for each MSGSEQ.
	 */
	private String MSGREPLYSEQ = "";		//답장 글 번호
	private String REPLYRECEIVERSEQ = "";
	   
	/**
	 * 답변 메시지 저장
	 * @param wprm WithPOPReplyModel
	 * @return WithPOPReplyModel
	 * @throws Exception
	 */
	public synchronized static WithPOPReplyModel insertDatabase(WithPOPReplyModel wprm) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			// A fresh helper is created for every call. Each path in this class releases it in its
			// finally block.
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			// REPLYSEQ is left out, so SQLite assigns the row id that becomes the new REPLYSEQ.
			values.put("REPLYACCOUNTSEQ", wprm.getREPLYACCOUNTSEQ());
			values.put("MSGSEQ", wprm.getMSGSEQ());
			values.put("TOACCOUNTSEQ", wprm.getTOACCOUNTSEQ());
			values.put("REPLYDATE", wprm.getREPLYDATE());
			values.put("REPLYPLACE", wprm.getREPLYPLACE());
			values.put("REPLYNAME", wprm.getREPLYNAME());
			values.put("REPLYBODY", wprm.getREPLYBODY());
			values.put("STATUS", wprm.getSTATUS());
			values.put("ISVIEW", wprm.getISVIEW());
			values.put("TOPERSONNAMES", wprm.getTOPERSONNAMES());
			values.put("MSGREPLYSEQ", wprm.getMSGREPLYSEQ());
			values.put("REPLYRECEIVERSEQ", wprm.getREPLYRECEIVERSEQ());
			
			// insertOrThrow raises SQLException on failure instead of returning -1, so a failed
			// insert reaches the catch and never sets REPLYSEQ.
			Long inid = db.insertOrThrow("MMSC_WITHPOP_REPLY", null, values);
			
			// The id is written back into the same object the caller passed, and that object is
			// then returned.
			wprm.setREPLYSEQ("" + inid);
		} catch (Exception e) {
			// The model is attached so that its getData map is reported with the failure.
			throw new WSException(e).setExceptionData(wprm);
		} finally {
			// Runs even when the insert throws, because insertDatabase is the only synchronized
			// method and it must still release the database it opened.
			WSModel.Close(null, db, wsdb);
		}
		return wprm;
	}
	/**
	 * 다음 답장 글 번호 가져옴
	 * @description : 해당 메시지의 답장 글 번호 최대값 + 1 을 가져옴
	 * @param msgSeq String
	 * @return String
	 * @throws Exception
	 */
	public static String getMsgReplySeq(String msgSeq) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		// This default is returned only if the query yields no row. The aggregate below always
		// yields exactly one row, so that row's value normally replaces it.
		String msgReplySeq = "1";//위드팝 메시지 _id와 상관없는 답장글 정렬 및 개수 확인용 시퀀스 1번부터 시작 
		
		try{
			WithPOPReplyModel wprm = null;
			
			try {
				wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
				db = wsdb.getReadableDatabase();
				
				StringBuffer query = new StringBuffer();
				query.append(" SELECT ");
				// Empty strings and NULLs count as 0, MAX gives the highest number and 1 is added
				// to it. With stored values 1, 2 and '', the result is 3. When the message has no
				// replies, MAX is NULL and the outer IFNULL gives 1.
				query.append(" IFNULL(MAX(CASE WHEN IFNULL(MSGREPLYSEQ,0) = '' THEN 0 ELSE IFNULL(MSGREPLYSEQ,0) END) + 1, 1) AS MSGREPLYSEQ ");
				query.append(" FROM MMSC_WITHPOP_REPLY ");
				query.append(" WHERE ");
				query.append("MSGSEQ=?");
				
				// String.valueOf turns a null msgSeq into the text "null", which no stored MSGSEQ
				// is expected to match.
				c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgSeq)});

				// The value comes back as text, ready to be passed to setMSGREPLYSEQ.
				if (c.moveToFirst()) {
					msgReplySeq = c.getString(c.getColumnIndex("MSGREPLYSEQ"));
				}
			} catch (Exception e) {
				throw new WSException(e).setExceptionData(wprm);
			}
		} finally {
			WSModel.Close(c, db, wsdb);
		} 
		
		return msgReplySeq;
	}
	
	/**
	 * 답장할 시퀀스 값들 가져옴
	 * @description : 메시지 시퀀스와 답장 글 번호에 해당하는 답장 시퀀스들을 가져옴
	 * @param msgSeq String
	 * @param msgReplySeq String
	 * @return ArrayList<String>
	 * @throws Exception
	 */
	public static ArrayList<String> getReplySeqArray(String msgSeq, String msgReplySeq) throws Exception{
		
		ArrayList<String> replySeqs = new ArrayList<String>();
		
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		StringBuffer query = new StringBuffer();
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
				
			query.append(" SELECT REPLYSEQ ");
			query.append(" FROM   MMSC_WITHPOP_REPLY  ");
			// Several rows can share one MSGSEQ and MSGREPLYSEQ pair, so every matching REPLYSEQ
			// is collected.
			query.append(" WHERE  MSGSEQ=? AND MSGREPLYSEQ=?");

			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgSeq), String.valueOf(msgReplySeq)});
			// moveToFirst is false on an empty result, so the list is returned empty rather than
			// null.
			if (c.moveToFirst()) {
				do{
					replySeqs.add(c.getString(c.getColumnIndex("REPLYSEQ")));
				} while(c.moveToNext());
			}
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("query", query.toString());
			// Only the SQL text goes into the report; the bound values do not.
			throw new WSException(e).setExceptionData(data);
		} finally{
			WSModel.Close(c, db, wsdb);
		}
		return replySeqs;
	}
	
	
	
	/**
	 * 답장 전체 가져옴
	 * @description : 전체 답변에 대한 정보 가져옴
	 * @param msgseq
	 * @param page
	 * @param sort 답장 날짜 정렬 방향
	 * @return ArrayList<WithPOPReplyModel>
	 * @throws Exception
	 */
	public static ArrayList<WithPOPReplyModel> getReplyList(String msgseq, int page, String sort) throws Exception{
		ArrayList<WithPOPReplyModel> replys = new ArrayList<WithPOPReplyModel>();
		
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		StringBuffer query = new StringBuffer();
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
				
			// DISTINCT removes repeated rows that the joins can create when one REPLYACCOUNTSEQ
			// matches several friend or account rows. Because REPLYSEQ is not selected, two
			// replies with identical selected values also collapse into one.
			query.append(" select DISTINCT ");
			query.append("A.REPLYACCOUNTSEQ, A.MSGSEQ, A.MSGREPLYSEQ, ");
			query.append(" A.REPLYDATE, A.REPLYPLACE, A.REPLYBODY ,A.STATUS, A.REPLYRECEIVERSEQ");
			query.append(" ,A.REPLYNAME ");
			
			// The left join keeps replies from non-friends; IFNULL turns their missing friend
			// status into ''.
			query.append(" , IFNULL(B.STATUS,'') AS REPLYFRIENDSTATUS ");
			query.append(" , IFNULL(A.TOPERSONNAMES,'') AS TOPERSONNAMES ");
			query.append(" from MMSC_WITHPOP_REPLY AS A");
			query.append(" LEFT JOIN MMSC_ACCOUNTFRIEND AS B");
			query.append(" ON A.REPLYACCOUNTSEQ = B.FRIENDSEQ");
			query.append(" LEFT JOIN MMSC_ACCOUNT AS C");
			query.append(" ON A.REPLYACCOUNTSEQ = C.ACCOUNTSEQ");
			query.append(" where A.MSGSEQ=? ");
			// sort is placed into the SQL text as given, so it must be a valid ORDER BY direction
			// such as ASC or DESC. Replies that share a date are then ordered newest row id first.
			query.append(" order by A.REPLYDATE " + sort + ", A.REPLYSEQ desc ");

			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});

			if (c.moveToFirst()) {
				do {
					// REPLYSEQ, TOACCOUNTSEQ and ISVIEW are not selected, so they stay "" in each
					// returned model. As a result, all models from this list are equal under
					// equals.
					WithPOPReplyModel wprm = new WithPOPReplyModel();
					wprm.setREPLYACCOUNTSEQ(c.getString(c.getColumnIndex("REPLYACCOUNTSEQ")));
					wprm.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
					
					wprm.setREPLYDATE(c.getString(c.getColumnIndex("REPLYDATE")));
					wprm.setREPLYPLACE(c.getString(c.getColumnIndex("REPLYPLACE")));
					wprm.setREPLYNAME(c.getString(c.getColumnIndex("REPLYNAME")));
					wprm.setREPLYBODY(c.getString(c.getColumnIndex("REPLYBODY")));
					wprm.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
					wprm.setREPLYFRIENDSTATUS(c.getString(c.getColumnIndex("REPLYFRIENDSTATUS")));
					wprm.setTOPERSONNAMES(c.getString(c.getColumnIndex("TOPERSONNAMES")));
					wprm.setMSGREPLYSEQ(c.getString(c.getColumnIndex("MSGREPLYSEQ")));
					wprm.setREPLYRECEIVERSEQ(c.getString(c.getColumnIndex("REPLYRECEIVERSEQ")));

					replys.add(wprm);
				} while (c.moveToNext());
			}
		} catch( Exception e ){
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("query", query.toString());
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return replys;
	}

	
	
	/**
	 * _id로 답장 가져옴
	 * @description : 답변을 _id값을 가져옴
	 * @param replyseq String
	 * @return WithPOPReplyModel
	 * @throws Exception
	 */
	public static WithPOPReplyModel getModelByReplySeq(String replyseq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		WithPOPReplyModel wprm = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
				
			StringBuffer query = new StringBuffer();
			query.append(" select ");
			query.append("  A.REPLYSEQ ");
			query.append(" ,A.REPLYACCOUNTSEQ ");
			query.append(" ,A.MSGSEQ ");
			query.append(" ,A.REPLYDATE ");
			query.append(" ,A.TOACCOUNTSEQ ");
			query.append(" ,A.REPLYPLACE ");
			query.append(" ,A.REPLYNAME ");
			query.append(" ,A.REPLYBODY ");
			query.append(" ,A.STATUS ");
			query.append(" ,A.TOPERSONNAMES ");
			query.append(" ,A.MSGREPLYSEQ ");
			query.append(" ,A.REPLYRECEIVERSEQ ");

			query.append(" , IFNULL(B.STATUS,'') AS REPLYFRIENDSTATUS ");

			query.append(" from MMSC_WITHPOP_REPLY AS A ");

			query.append(" LEFT JOIN MMSC_ACCOUNTFRIEND AS B");
			query.append(" ON A.REPLYACCOUNTSEQ = B.FRIENDSEQ");

			query.append(" where A.REPLYSEQ=?");

			c = db.rawQuery(query.toString(), new String[]{String.valueOf(replyseq)});

			// The model is created before the cursor is checked, so a REPLYSEQ that does not exist
			// returns a model with every field "" instead of null.
			wprm = new WithPOPReplyModel();
			if (c.moveToFirst()) {
				wprm.setREPLYSEQ(c.getString(c.getColumnIndex("REPLYSEQ")));
				wprm.setREPLYACCOUNTSEQ(c.getString(c.getColumnIndex("REPLYACCOUNTSEQ")));
				wprm.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
				wprm.setTOACCOUNTSEQ(c.getString(c.getColumnIndex("TOACCOUNTSEQ")));
				
				wprm.setREPLYDATE(c.getString(c.getColumnIndex("REPLYDATE")));
				wprm.setREPLYPLACE(c.getString(c.getColumnIndex("REPLYPLACE")));
				wprm.setREPLYNAME(c.getString(c.getColumnIndex("REPLYNAME")));
				wprm.setREPLYBODY(c.getString(c.getColumnIndex("REPLYBODY")));
				wprm.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
				wprm.setREPLYFRIENDSTATUS(c.getString(c.getColumnIndex("REPLYFRIENDSTATUS")));
				wprm.setTOPERSONNAMES(c.getString(c.getColumnIndex("TOPERSONNAMES")));
				wprm.setMSGREPLYSEQ(c.getString(c.getColumnIndex("MSGREPLYSEQ")));
				wprm.setREPLYRECEIVERSEQ(c.getString(c.getColumnIndex("REPLYRECEIVERSEQ")));
			}
		} catch (Exception e) {
			throw new WSException(e).setExceptionData(wprm);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return wprm;
	}
	

	
	/**
	 * 답장 보내고 상태값 변경
	 * @description : 답장을 보내고 결과에 따라 상태값을 변경함
	 * @param msgseq String
	 * @param replyseq String
	 * @param status String
	 * @throws Exception
	 */
	public static void setStatus(String msgseq, String replyseq, String status) throws Exception{
		try {
			// Delegates with multi false, so replyseq is bound as a single value and is not split
			// on commas.
			setStatus(msgseq, replyseq, status, false);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * 답장 보내고 상태값 변경
	 * @description : 답장을 보내고 결과에 따라 상태값을 변경함
	 * @param msgseq String
	 * @param replyseq String[]
	 * @param status String
	 * @throws Exception
	 */
	public static void setStatus(String msgseq, String[] replyseq, String status) throws Exception{
		try {
			// Joins the array into one comma-separated string, which the four-argument overload
			// splits again to bind each value on its own.
			setStatus(msgseq, StringUtils.join(replyseq, ","), status, true);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * 답장 보낸 메시지 상태값 변경
	 * @param msgseq String
	 * @param replyseq String (multi 인 경우 콤마로 구분된 시퀀스들)
	 * @param status String
	 * @param multi boolean
	 * @throws Exception
	 */
	public static void setStatus(String msgseq, String replyseq, String status, boolean multi) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("STATUS", status);
			if(multi){
				// 시퀀스마다 바인딩 자리를 하나씩 만듦
				String[] seqs = StringUtils.split(replyseq, ",");
				if (seqs == null) {
					seqs = new String[0];
				}
				StringBuilder marks = new StringBuilder();
				// Slot 0 is for MSGSEQ and the rest are for the sequences. For example, "5,7"
				// gives marks "?,?" and args {msgseq, "5", "7"}, so the clause becomes MSGSEQ=?
				// AND REPLYSEQ in (?,?).
				String[] args = new String[seqs.length + 1];
				args[0] = msgseq;
				for (int i = 0; i < seqs.length; i++) {
					marks.append(i == 0 ? "?" : ",?");
					args[i + 1] = seqs[i];
				}
				db.update("MMSC_WITHPOP_REPLY", values, "MSGSEQ=? AND REPLYSEQ in (" + marks + ")" , args);
			}else{
				// Updates only the row that matches both MSGSEQ and REPLYSEQ, so a reply ID paired
				// with the wrong message changes nothing.
				db.update("MMSC_WITHPOP_REPLY", values, "MSGSEQ=? AND REPLYSEQ=?" , new String[]{msgseq, replyseq});
			}
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			// The report records the arguments, not the SQL, because the clause text depends on
			// multi.
			data.inputData("replyseq", replyseq);
			data.inputData("status", status);
			data.inputData("multi", ""+multi);
			throw new WSException(e).setExceptionData(data);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}
	
	
	/**
	 * 답장 삭제
	 * @param replyseq String
	 * @throws Exception
	 */
	public static void delete(String replyseq) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		
		try{
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			String[] args = {replyseq};
			// Deletes by REPLYSEQ alone, without checking MSGSEQ or STATUS.
			db.delete("MMSC_WITHPOP_REPLY", "REPLYSEQ=?", args);
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("mseq", replyseq);
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(null, db, wsdb);
		}
	}

	/**
	 * 가장 최근에 받은 답장 가져옴
	 * 
	 * @description : 로그인 한 사람에게 온 해당 메시지의 전송 완료된 답장 중 가장 최근 것을 가져옴
	 * @param msgseq
	 *            String
	 * @return WithPOPReplyModel (없으면 null)
	 * @throws Exception
	 */
	public static WithPOPReplyModel getNewReply(String msgseq) throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		StringBuffer query = new StringBuffer();
		// The model is created in advance, but the no-row case below returns null instead of this
		// empty model.
		WithPOPReplyModel wprm = new WithPOPReplyModel();
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			// The signed-in account's sequence is read from the stored status, so only replies
			// addressed to that account are considered.
			String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			query.append(" select ");
			query.append(" A.* ");
			query.append(" , IFNULL(B.STATUS,'') AS REPLYFRIENDSTATUS ");
			query.append(" from ");
			query.append(" MMSC_WITHPOP_REPLY AS A");
			query.append(" LEFT JOIN MMSC_ACCOUNTFRIEND AS B");
			query.append(" ON A.REPLYACCOUNTSEQ = B.FRIENDSEQ");
			query.append(" where ");
			// STATUS='1' keeps only replies whose status value equals SENDDONE.
			query.append(" A.TOACCOUNTSEQ = ? AND A.MSGSEQ =? AND A.STATUS='1' ");
			query.append(" ORDER BY A.REPLYDATE DESC LIMIT 1");// 가장 최근의 데이터 한개만을
																// 뽑아옴
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(accountseq), String.valueOf(msgseq)});
			// Returning here still runs the finally block, so the cursor and database are closed.
			if (c.getCount() == 0) {
				return null;
			}
			if (c.moveToFirst()) {
				// REPLYSEQ, MSGREPLYSEQ, REPLYRECEIVERSEQ and ISVIEW are not copied, so they keep
				// their "" defaults in the result.
				wprm.setREPLYACCOUNTSEQ(c.getString(c.getColumnIndex("REPLYACCOUNTSEQ")));
				wprm.setMSGSEQ(c.getString(c.getColumnIndex("MSGSEQ")));
				wprm.setTOACCOUNTSEQ(c.getString(c.getColumnIndex("TOACCOUNTSEQ")));

				wprm.setREPLYDATE(c.getString(c.getColumnIndex("REPLYDATE")));
				wprm.setREPLYPLACE(c.getString(c.getColumnIndex("REPLYPLACE")));
				wprm.setREPLYNAME(c.getString(c.getColumnIndex("REPLYNAME")));
				wprm.setREPLYBODY(c.getString(c.getColumnIndex("REPLYBODY")));
				wprm.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
				wprm.setREPLYFRIENDSTATUS(c.getString(c.getColumnIndex("REPLYFRIENDSTATUS")));

				wprm.setTOPERSONNAMES(c.getString(c.getColumnIndex("TOPERSONNAMES")));
			}
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("query", query.toString());
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(c, db, wsdb);
		}

		return wprm;
	}

	/**
	 * msgseq
	 * 
	 * @description msgseq로 해당 메시지에 답장을 보낸 총수
	 * @param msgseq
	 *            String
	 * @return int
	 * @throws Exception
	 */
	public static int getReplyCount(String msgseq) throws Exception {
		int retnum = 0;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		StringBuffer query = new StringBuffer();
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			query.append(" select ");
			// An aggregate always returns one row, so moveToFirst succeeds and the count is 0 when
			// no sent replies exist.
			query.append(" count(1) ");
			query.append(" from ");
			query.append(" MMSC_WITHPOP_REPLY ");
			query.append(" where ");
			query.append(" MSGSEQ =? AND STATUS='1' ");
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(msgseq)});

			if (c.moveToFirst()) {
				retnum = c.getInt(0);
			}
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("query", query.toString());
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return retnum;
	}
	
	/**
	 * 안읽은 답장이 있는지 체크
	 * @return 안읽은 답장 수
	 * @throws Exception
	 */
	public static int getNotViewCount() throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		int ret=0;
		try{
			try{
				wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
				db = wsdb.getReadableDatabase();
				
				/**
				 COUNT(*) 
				 from MMSC_WITHPOP_REPLY 
				 where isview='N'
				*/
				StringBuffer query = new StringBuffer();
				query.append(" select ");
				query.append(" count(*) ");
				query.append(" from MMSC_WITHPOP_REPLY ");
				// Counts unread replies across all messages, whatever their STATUS.
				query.append(" where isview='N'");
				
				// The query has no placeholders, so no arguments are bound.
				c = db.rawQuery(query.toString(), null);
				
				if(c.moveToFirst()){
					ret = c.getInt(0); 
				}
			} catch(Exception e){
				throw new WSException(e);
			}
		} finally{
			WSModel.Close(c, db, wsdb);
		}
		return ret;
	}
	/**
	 * 일대 다중 메시지내 답글 중 수신확인을 하기 위해
	 * @param msgSeq
	 * @throws Exception
	 */
	public static void updateIsView(String msgSeq) throws Exception{
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getWritableDatabase();
			

			ContentValues values = new ContentValues();
			values.put("ISVIEW", "Y");
			// Marks every reply of the message as read in one update, whatever its STATUS.
			db.update("MMSC_WITHPOP_REPLY", values, "MSGSEQ=?" , new String[]{msgSeq});

		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("MSGSEQ", msgSeq);
			throw new WSException(e).setExceptionData(data);
		}finally{
			WSModel.Close(null, db, wsdb);
		}
	}
	
	/**
	 * 이미 같은 내용이 있는지 확인 - true: 존재함, false: 존재하지 않음
	 * @param wprm
	 * @return
	 * @throws Exception
	 */
	public static boolean hasMessage(WithPOPReplyModel wprm) throws Exception{
		int retnum = 0;
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		StringBuffer query = new StringBuffer();
		try{		
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();
				
			query.append(" select ");
			query.append(" count(*) ");
			query.append(" from ");
			query.append(" MMSC_WITHPOP_REPLY ");
			query.append(" where ");
			// Treats a reply as already present when the message, the replier and the reply date
			// all match; body and place are not compared.
			query.append(" MSGSEQ=? and REPLYACCOUNTSEQ = ? and REPLYDATE = ?");
			
			// A null field becomes the text "null" through String.valueOf and is compared as that
			// text.
			c = db.rawQuery(query.toString(), new String[]{String.valueOf(wprm.getMSGSEQ()), String.valueOf(wprm.getREPLYACCOUNTSEQ()), String.valueOf(wprm.getREPLYDATE())});
			
			if(c.moveToFirst()){
				retnum = c.getInt(0);
			}
		} catch (Exception e) {
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("query", query.toString());
			throw new WSException(e).setExceptionData(data);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		
		return retnum > 0 ? true : false;
	}
	/**
	 * 아직 전송되지 않은(STATUS 0) 답장 하나의 시퀀스들을 가져옴
	 * @return MSGSEQ, REPLYSEQ, REPLYACCOUNTSEQ (없으면 null)
	 * @throws Exception
	 */
	public static HashMap<String, String> getNotResponsdLastReply() throws Exception {
		WSDBHelperProxy wsdb = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		HashMap<String, String> ret = null;
		try {
			wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = wsdb.getReadableDatabase();

			StringBuffer query = new StringBuffer();
			query.append(" SELECT ");
			query.append(" MWR.MSGSEQ, MWR.REPLYSEQ, MWR.REPLYACCOUNTSEQ ");
			query.append(" FROM MMSC_WITHPOP_REPLY AS MWR");
			query.append(" WHERE ");
			// No ORDER BY is given, so which pending reply comes back first is not fixed. Callers
			// get at most one reply per call.
			query.append(" STATUS = '0' limit 1");
			c = db.rawQuery(query.toString(), null);

			if (c.moveToFirst()) {
				// The map is created only when a row exists, so null means no reply with STATUS
				// '0'.
				ret = new HashMap<String, String>();
				String replySea = c.getString(c.getColumnIndex("REPLYSEQ"));
				String replyAccountSeq = c.getString(c.getColumnIndex("REPLYACCOUNTSEQ"));
				String msgSeq = c.getString(c.getColumnIndex("MSGSEQ"));
				ret.put("MSGSEQ", msgSeq);
				ret.put("REPLYSEQ", replySea);
				ret.put("REPLYACCOUNTSEQ", replyAccountSeq);
			}

		} catch (Exception e) {
			throw new WSException(e);
		} finally {
			WSModel.Close(c, db, wsdb);
		}
		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// This check also rejects null, so the null test above is an early exit for the same
		// result.
		if (!(obj instanceof WithPOPReplyModel)) {
			return false;
		}
		// The exact class must match, so a subclass instance never equals a WithPOPReplyModel.
		// After that, only REPLYSEQ is compared.
		return (obj.getClass() == this.getClass() && ((WithPOPReplyModel) obj).getREPLYSEQ().equals(this.getREPLYSEQ()));
	}

	@Override
	public int hashCode() {
		// The fixed seed and the factor 89 mix REPLYSEQ's hash the same way each time, consistent
		// with equals. A null REPLYSEQ contributes 0.
		int hash = 32822;
		hash = 89 * hash + (this.getREPLYSEQ() == null ? 0 : this.getREPLYSEQ().hashCode());
		return hash;
	}

	@Override
	public HashMap<String, String> getData() {
		// This map is what a WSException reports for an attached model. ISVIEW and
		// REPLYFRIENDSTATUS are not included.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("REPLYSEQ",REPLYSEQ );
		hm.put("MSGSEQ",MSGSEQ );
		hm.put("REPLYACCOUNTSEQ",REPLYACCOUNTSEQ );
		hm.put("TOACCOUNTSEQ",TOACCOUNTSEQ );
		hm.put("REPLYDATE",REPLYDATE );
		hm.put("REPLYPLACE",REPLYPLACE );
		hm.put("REPLYNAME",REPLYNAME );
		hm.put("REPLYBODY",REPLYBODY );
		hm.put("STATUS",STATUS );
		hm.put("TOPERSONNAMES",TOPERSONNAMES );
		hm.put("MSGREPLYSEQ",MSGREPLYSEQ );
		hm.put("REPLYRECEIVERSEQ",REPLYRECEIVERSEQ);
		return hm;
	}

	/**
	 * Returns the row id as text after insertDatabase or getModelByReplySeq, and "" on models
	 * built by getReplyList or getNewReply.
	 */
	public String getREPLYSEQ() {
		return REPLYSEQ;
	}



	public void setREPLYSEQ(String rEPLYSEQ) {
		REPLYSEQ = rEPLYSEQ;
	}



	public String getREPLYACCOUNTSEQ() {
		return REPLYACCOUNTSEQ;
	}



	public void setREPLYACCOUNTSEQ(String rEPLYACCOUNTSEQ) {
		REPLYACCOUNTSEQ = rEPLYACCOUNTSEQ;
	}



	public String getTOACCOUNTSEQ() {
		return TOACCOUNTSEQ;
	}



	public void setTOACCOUNTSEQ(String tOACCOUNTSEQ) {
		TOACCOUNTSEQ = tOACCOUNTSEQ;
	}



	public String getREPLYDATE() {
		return REPLYDATE;
	}



	public void setREPLYDATE(String rEPLYDATE) {
		REPLYDATE = rEPLYDATE;
	}



	public String getREPLYPLACE() {
		return REPLYPLACE;
	}



	public void setREPLYPLACE(String rEPLYPLACE) {
		REPLYPLACE = rEPLYPLACE;
	}



	public String getREPLYNAME() {
		return REPLYNAME;
	}



	public void setREPLYNAME(String rEPLYNAME) {
		REPLYNAME = rEPLYNAME;
	}



	public String getREPLYBODY() {
		return REPLYBODY;
	}



	public void setREPLYBODY(String rEPLYBODY) {
		REPLYBODY = rEPLYBODY;
	}



	public String getSTATUS() {
		return STATUS;
	}



	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}



	public String getMSGSEQ() {
		return MSGSEQ;
	}



	public void setMSGSEQ(String mSGSEQ) {
		MSGSEQ = mSGSEQ;
	}



	/**
	 * Filled only by the joined queries: getReplyList, getModelByReplySeq and getNewReply.
	 */
	public String getREPLYFRIENDSTATUS() {
		return REPLYFRIENDSTATUS;
	}



	public void setREPLYFRIENDSTATUS(String rEPLYFRIENDSTATUS) {
		REPLYFRIENDSTATUS = rEPLYFRIENDSTATUS;
	}



	/**
	 * Set from the model before insert. No read method here copies the stored value back.
	 */
	public String getISVIEW() {
		return ISVIEW;
	}



	public void setISVIEW(String iSVIEW) {
		ISVIEW = iSVIEW;
	}


	public String getTOPERSONNAMES() {
		return TOPERSONNAMES;
	}



	public void setTOPERSONNAMES(String tOPERSONNAMES) {
		TOPERSONNAMES = tOPERSONNAMES;
	}



	/**
	 * Returned as text, as computed by getMsgReplySeq or read back by getReplyList and
	 * getModelByReplySeq.
	 */
	public String getMSGREPLYSEQ() {
		return MSGREPLYSEQ;
	}



	public void setMSGREPLYSEQ(String mSGREPLYSEQ) {
		MSGREPLYSEQ = mSGREPLYSEQ;
	}



	/**
	 * getReplyList and getModelByReplySeq fill this field; getNewReply leaves it "".
	 */
	public String getREPLYRECEIVERSEQ() {
		return REPLYRECEIVERSEQ;
	}



	public void setREPLYRECEIVERSEQ(String rEPLYRECEIVERSEQ) {
		REPLYRECEIVERSEQ = rEPLYRECEIVERSEQ;
	}
}
