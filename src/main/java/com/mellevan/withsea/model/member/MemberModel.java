/*
 * Maps one row of the MMSC_ACCOUNT table to a plain object that has one private string field per
 * column plus a LoginType. Each static method opens its own helper and database and passes them to
 * WSModel.Close in a finally block, so Close runs whether the call succeeds or fails. inputMember
 * inserts a row, getMemberInfoBySeq reads one by ACCOUNTSEQ, updateMemberInfo rewrites the other
 * columns of the row with that ACCOUNTSEQ, and deleteMember removes it. Column names are written
 * as literals in each method, so adding a column means editing the insert, read, update and
 * getData lists together. Failures are rethrown as WSException, most with the model attached.
 */
package com.mellevan.withsea.model.member;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionData;
import com.mellevan.withsea.model.WSModel;

import java.util.HashMap;

public class MemberModel implements WSExceptionData
{

	// 로그인타입
	public enum LoginType
	{
		/**
		 * Each constant is stored by name in the LOGINTYPE column and read back with valueOf, so
		 * renaming a constant makes existing rows fail to load.
		 */
		WITHSEA, GOOGLE, FACEBOOK, NAVER
	}

	/**
	 * 회원정보 insert
	 */
	public static void inputMember(MemberModel mm) throws Exception
	{

		WSDBHelperProxy dbHelper = null;
		SQLiteDatabase db = null;

		try
		{
			dbHelper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbHelper.getWritableDatabase();

			// All 17 columns, ACCOUNTSEQ included, are written; any field never set keeps its
			// declared default, "" or "N".
			ContentValues values = new ContentValues();
			values.put("ACCOUNTSEQ", mm.getACCOUNTSEQ());
			values.put("ID", mm.getID());
			values.put("NAME", mm.getNAME());
			values.put("ACCOUNTNAME", mm.getACCOUNTNAME());
			values.put("PROFILEMESSAGE", mm.getPROFILEMESSAGE());
			values.put("LANGUAGE", mm.getLANGUAGE());
			values.put("PHONE_NATION", mm.getPHONE_NATION());
			values.put("PHONE", mm.getPHONE());
			values.put("PHONE_CERT_YN", mm.getPHONE_CERT_YN());
			values.put("GENDER", mm.getGENDER());
			values.put("BIRTH", mm.getBIRTH());
			values.put("PIK", mm.getPIK());
			values.put("PHOTO", mm.getPHOTO());
			values.put("PLACENAME", mm.getPLACENAME());
			values.put("EMAIL", mm.getEMAIL());
			values.put("EMAIL_CERT_YN", mm.getEMAIL_CERT_YN());
			// An enum that does not override toString returns its constant name, for example
			// "GOOGLE". A null LOGINTYPE throws NullPointerException here, and it is rethrown as
			// WSException.
			values.put("LOGINTYPE", mm.getLOGINTYPE().toString());

			// insertOrThrow raises an SQLException on a constraint failure rather than returning
			// -1, so rejected rows reach the catch below.
			db.insertOrThrow("MMSC_ACCOUNT", null, values);
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(mm);
		}
		finally
		{
			WSModel.Close(null, db, dbHelper);
		}
	}

	/**
	 * accountSeq 로 멤버 인포
	 */
	public static MemberModel getMemberInfoBySeq(String accountSeq) throws Exception
	{
		// The result is created before the query, so a missing account returns a model holding
		// only defaults rather than null; comparing its ACCOUNTSEQ with the requested value shows
		// whether a row was found.
		MemberModel memberData = new MemberModel();

		WSDBHelperProxy dbHelper = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try
		{
			dbHelper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbHelper.getReadableDatabase();

			String query = " SELECT  *  FROM MMSC_ACCOUNT   WHERE ACCOUNTSEQ=? ";

			// String.valueOf turns a null accountSeq into the text "null", so the query still runs
			// and matches only a row whose ACCOUNTSEQ is that text.
			c = db.rawQuery(query, new String[] { String.valueOf(accountSeq) });

			// Only the first row is read; any further rows with the same ACCOUNTSEQ are ignored.
			if (c.moveToFirst())
			{
				// getColumnIndex returns -1 for a column the table lacks, and getString(-1) then
				// throws, so every listed column must exist in MMSC_ACCOUNT.
				memberData.setACCOUNTSEQ(c.getString(c.getColumnIndex("ACCOUNTSEQ")));
				memberData.setID(c.getString(c.getColumnIndex("ID")));
				memberData.setNAME(c.getString(c.getColumnIndex("NAME")));
				memberData.setACCOUNTNAME(c.getString(c.getColumnIndex("ACCOUNTNAME")));
				memberData.setPROFILEMESSAGE(c.getString(c.getColumnIndex("PROFILEMESSAGE")));
				memberData.setLANGUAGE(c.getString(c.getColumnIndex("LANGUAGE")));
				memberData.setPHONE_NATION(c.getString(c.getColumnIndex("PHONE_NATION")));
				memberData.setPHONE(c.getString(c.getColumnIndex("PHONE")));
				memberData.setPHONE_CERT_YN(c.getString(c.getColumnIndex("PHONE_CERT_YN")));
				memberData.setGENDER(c.getString(c.getColumnIndex("GENDER")));
				memberData.setBIRTH(c.getString(c.getColumnIndex("BIRTH")));
				memberData.setPIK(c.getString(c.getColumnIndex("PIK")));
				memberData.setPHOTO(c.getString(c.getColumnIndex("PHOTO")));
				memberData.setPLACENAME(c.getString(c.getColumnIndex("PLACENAME")));
				memberData.setEMAIL(c.getString(c.getColumnIndex("EMAIL")));
				memberData.setEMAIL_CERT_YN(c.getString(c.getColumnIndex("EMAIL_CERT_YN")));

				// A row with no stored login type defaults to WITHSEA. Stored text that is not an
				// exact constant name makes valueOf throw IllegalArgumentException, which is
				// rethrown below.
				if (c.getString(c.getColumnIndex("LOGINTYPE")) == null)
				{
					memberData.setLOGINTYPE(LoginType.WITHSEA);
				}
				else
				{
					memberData.setLOGINTYPE(LoginType.valueOf(c.getString(c.getColumnIndex("LOGINTYPE"))));
				}
			}
		}
		catch (Exception e)
		{
			// The attached model may be partly filled, because the failure can happen partway
			// through copying the row.
			throw new WSException(e).setExceptionData(memberData);
		}
		finally
		{
			WSModel.Close(c, db, dbHelper);
		}

		return memberData;
	}

	/**
	 * 멤버 정보 Update
	 */
	public static void updateMemberInfo(MemberModel mm) throws Exception
	{
		WSDBHelperProxy dbHelper = null;
		SQLiteDatabase db = null;

		try
		{
			dbHelper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbHelper.getWritableDatabase();

			// ACCOUNTSEQ is left out because it selects the row, and every other column is
			// overwritten. A model passed here should come from getMemberInfoBySeq or be fully
			// set, or unset fields will overwrite stored values with their defaults.
			ContentValues values = new ContentValues();
			values.put("ID", mm.getID());
			values.put("NAME", mm.getNAME());
			values.put("ACCOUNTNAME", mm.getACCOUNTNAME());
			values.put("PROFILEMESSAGE", mm.getPROFILEMESSAGE());
			values.put("LANGUAGE", mm.getLANGUAGE());
			values.put("PHONE_NATION", mm.getPHONE_NATION());
			values.put("PHONE", mm.getPHONE());
			values.put("PHONE_CERT_YN", mm.getPHONE_CERT_YN());
			values.put("GENDER", mm.getGENDER());
			values.put("BIRTH", mm.getBIRTH());
			values.put("PIK", mm.getPIK());
			values.put("PHOTO", mm.getPHOTO());
			values.put("PLACENAME", mm.getPLACENAME());
			values.put("EMAIL", mm.getEMAIL());
			values.put("EMAIL_CERT_YN", mm.getEMAIL_CERT_YN());
			values.put("LOGINTYPE", mm.getLOGINTYPE().toString());

			// The count of updated rows is not checked, so an unknown ACCOUNTSEQ changes nothing
			// and raises no error.
			db.update("MMSC_ACCOUNT", values, "ACCOUNTSEQ=?", new String[] { mm.getACCOUNTSEQ() });
		}
		catch (Exception e)
		{
			// Unlike the other methods, this one does not attach the model to the exception.
			throw new WSException(e);
		}
		finally
		{
			WSModel.Close(null, db, dbHelper);
		}
	}

	/**
	 * 멤버 정보 삭제
	 */
	public static void deleteMember(MemberModel mm) throws Exception
	{
		WSDBHelperProxy dbHelper = null;
		SQLiteDatabase db = null;

		try
		{
			dbHelper = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
			db = dbHelper.getWritableDatabase();
			String[] aqr = new String[] { mm.getACCOUNTSEQ() };

			// Deletes every row with this ACCOUNTSEQ; no other value of mm is used.
			db.delete("MMSC_ACCOUNT", "ACCOUNTSEQ=?", aqr);
		}
		catch (Exception e)
		{
			throw new WSException(e).setExceptionData(mm);
		}
		finally
		{
			WSModel.Close(null, db, dbHelper);
		}
	}

	@Override
	public HashMap<String, String> getData()
	{
		// A new map is built on each call, so edits to it do not change the model. LOGINTYPE is
		// entered by name, and a null login type throws here.
		HashMap<String, String> hm = new HashMap<String, String>();

		hm.put("ACCOUNTSEQ", ACCOUNTSEQ);
		hm.put("ID", ID);
		hm.put("NAME", NAME);
		hm.put("PROFILEMESSAGE", PROFILEMESSAGE);
		hm.put("LANGUAGE", LANGUAGE);
		hm.put("PHONE_NATION", PHONE_NATION);
		hm.put("PHONE", PHONE);
		hm.put("PHONE_CERT_YN", PHONE_CERT_YN);
		hm.put("GENDER", GENDER);
		hm.put("BIRTH", BIRTH);
		hm.put("PIK", PIK);
		hm.put("PHOTO", PHOTO);
		hm.put("PLACENAME", PLACENAME);
		hm.put("EMAIL", EMAIL);
		hm.put("EMAIL_CERT_YN", EMAIL_CERT_YN);
		hm.put("LOGINTYPE", LOGINTYPE.toString());

		return hm;
	}

	public String getACCOUNTSEQ()
	{
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ)
	{
		ACCOUNTSEQ = aCCOUNTSEQ;
	}

	public String getID()
	{
		return ID;
	}

	public void setID(String iD)
	{
		ID = iD;
	}

	public String getNAME()
	{
		return NAME;
	}

	public void setNAME(String nAME)
	{
		NAME = nAME;
	}

	public String getACCOUNTNAME()
	{
		return ACCOUNTNAME;
	}

	public void setACCOUNTNAME(String aCCOUNTNAME)
	{
		ACCOUNTNAME = aCCOUNTNAME;
	}

	public String getPROFILEMESSAGE()
	{
		return PROFILEMESSAGE;
	}

	public void setPROFILEMESSAGE(String pROFILEMESSAGE)
	{
		PROFILEMESSAGE = pROFILEMESSAGE;
	}

	public String getLANGUAGE()
	{
		return LANGUAGE;
	}

	public void setLANGUAGE(String lANGUAGE)
	{
		LANGUAGE = lANGUAGE;
	}

	public String getPHONE_NATION()
	{
		return PHONE_NATION;
	}

	public void setPHONE_NATION(String pHONE_NATION)
	{
		PHONE_NATION = pHONE_NATION;
	}

	public String getPHONE()
	{
		return PHONE;
	}

	public void setPHONE(String pHONE)
	{
		PHONE = pHONE;
	}

	public String getPHONE_CERT_YN()
	{
		return PHONE_CERT_YN;
	}

	public void setPHONE_CERT_YN(String pHONE_CERT_YN)
	{
		PHONE_CERT_YN = pHONE_CERT_YN;
	}

	public String getGENDER()
	{
		return GENDER;
	}

	public void setGENDER(String gENDER)
	{
		GENDER = gENDER;
	}

	public String getBIRTH()
	{
		return BIRTH;
	}

	public void setBIRTH(String bIRTH)
	{
		BIRTH = bIRTH;
	}

	public String getPIK()
	{
		return PIK;
	}

	public void setPIK(String pIK)
	{
		PIK = pIK;
	}

	public String getPHOTO()
	{
		return PHOTO;
	}

	public void setPHOTO(String pHOTO)
	{
		PHOTO = pHOTO;
	}

	public String getPLACENAME()
	{
		return PLACENAME;
	}

	public void setPLACENAME(String pLACENAME)
	{
		PLACENAME = pLACENAME;
	}

	public String getEMAIL()
	{
		return EMAIL;
	}

	public void setEMAIL(String eMAIL)
	{
		EMAIL = eMAIL;
	}

	public String getEMAIL_CERT_YN()
	{
		return EMAIL_CERT_YN;
	}

	public void setEMAIL_CERT_YN(String eMAIL_CERT_YN)
	{
		EMAIL_CERT_YN = eMAIL_CERT_YN;
	}

	public LoginType getLOGINTYPE()
	{
		return LOGINTYPE;
	}

	public void setLOGINTYPE(LoginType lOGINTYPE)
	{
		LOGINTYPE = lOGINTYPE;
	}

	/**
	 * These defaults apply to every new instance, so a model that is only partly set writes "" or
	 * "N" for the remaining columns.
	 */
	private String ACCOUNTSEQ = ""; // 계정 고유번호
	private String ID = ""; // 계정 ID
	private String NAME = ""; // 이름
	private String PROFILEMESSAGE = ""; // 자기소개
	private String LANGUAGE = ""; // 언어
	private String PHONE_NATION = ""; // 국가번호
	private String PHONE = ""; // 전화번호
	private String PHONE_CERT_YN = "N"; // 전화번호 인증여부 // Y, N
	private String GENDER = ""; // 성별
	private String BIRTH = ""; // 출생일
	private String PIK = ""; // 퍼블리시 키
	private String PHOTO = ""; // 사진
	private String PLACENAME = ""; // 장소 이름
	private String EMAIL = ""; // 메일 주소
	private String EMAIL_CERT_YN = "N"; // 이메일 인증 여부 // Y, N
	private String ACCOUNTNAME = ""; // 유저 닉네임
	private LoginType LOGINTYPE = LoginType.WITHSEA; // 로그인 타입 (위성, 구글, 페이스북, 네이버)

}
