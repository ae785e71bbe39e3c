/*
 * Holds one chat room entry as plain strings plus a boolean selection flag, and compares entries
 * by room sequence only. Most setters turn null into an empty string, so their getters return
 * non-null values, while setPERSONALSEQ and setJOINSACCOUNT store their argument unchanged.
 * Because equals and hashCode both rest on ROOMSEQ, collections treat two entries with the same
 * room sequence as one room, whatever their other fields hold. getData gives the field map that
 * WSExceptionData asks for.
 */
package com.mellevan.withsea.model.withtalkroom;

import com.mellevan.withsea.exception.WSExceptionData;

import java.util.HashMap;

public class WithTalkRoomListModel implements WSExceptionData {
	private String ROOMSEQ = "";
	private String ACCOUNTSEQ = "";
	private String ROOMNAME = "";
	private String ROOMKIND = "";
	private String CREATEPIK = "";
	private String CREATEPLACE = "";
	private String ISALARM = "";
	private String LASTSERVERDATE = "";
	private String JOINS = "";
	private String JOINSACCOUNT = "";
	private String JOINCOUNT = "";
	private String SENDROOMSEQ = "";
	private String MSGBODY = "";
	private String MSGSEQ = "";
	private String ISFILE = "";
	private String SENDDATE = "";
	private String MSGTYPE = "";
	private String NOTREADMSGCOUNT = "";
	private String REGDATE = "";
	private String CALLSTATUS = "";
	private String PERSONALSEQ = "";
	/**
	 * CHECKED is kept apart from the string fields and takes no part in equals, hashCode or
	 * getData.
	 */
	private boolean CHECKED = false;

	/**
	 * Two entries are equal when their ROOMSEQ strings match, even if names, counts or messages
	 * differ; a refreshed copy of room "12" with a new MSGBODY equals the old one.
	 */
	@Override
	public boolean equals (Object obj) {
		if (obj == null) {
		    return false;
		}
		if (!(obj instanceof WithTalkRoomListModel)) {
		    return false;
		}
		// Adding the getClass test to instanceof makes an instance of a subclass unequal to a
		// plain WithTalkRoomListModel with the same ROOMSEQ.
		if (obj.getClass() != this.getClass()) {
		    return false;
		}
		final WithTalkRoomListModel other = (WithTalkRoomListModel) obj;

		// setROOMSEQ never stores null, so for instances set only through it, getROOMSEQ returns
		// at least "" and this call cannot hit a null.
		return other.getROOMSEQ().equals(this.getROOMSEQ());
		
	}
	
	/**
	 * For the default ROOMSEQ "", String.hashCode is 0, so the result is 45 * 17 + 0 = 765; the 17
	 * seed keeps that case from hashing to zero.
	 */
	@Override
	public int hashCode()
	{
		    int hash = 17;
		    // The hash uses ROOMSEQ, the same field that equals compares, so equal rooms
		    // always hash alike.
		    hash = 45 * hash + (this.getROOMSEQ() == null ? 0 : this.getROOMSEQ().hashCode());
		    return hash;
	}
	
	/**
	 * Lists the string fields under their own names, but JOINSACCOUNT and PERSONALSEQ are not put
	 * in the map, and neither is the CHECKED flag.
	 */
	@Override
	public HashMap<String, String> getData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		
		hm.put("ROOMSEQ", this.ROOMSEQ);
		hm.put("ACCOUNTSEQ", this.ACCOUNTSEQ);
		hm.put("ROOMNAME", this.ROOMNAME);
		hm.put("ROOMKIND", this.ROOMKIND);
		hm.put("CREATEPIK", this.CREATEPIK);
		hm.put("CREATEPLACE", this.CREATEPLACE);
		hm.put("ISALARM", this.ISALARM);
		hm.put("LASTSERVERDATE", this.LASTSERVERDATE);
		hm.put("JOINS", this.JOINS);
		hm.put("JOINCOUNT", this.JOINCOUNT);
		hm.put("SENDROOMSEQ", this.SENDROOMSEQ);
		hm.put("MSGBODY", this.MSGBODY);
		hm.put("MSGSEQ", this.MSGSEQ);
		hm.put("ISFILE", this.ISFILE);
		hm.put("SENDDATE", this.SENDDATE);
		hm.put("MSGTYPE", this.MSGTYPE);
		hm.put("NOTREADMSGCOUNT", this.NOTREADMSGCOUNT);
		hm.put("REGDATE", this.REGDATE);
		hm.put("CALLSTATUS", this.CALLSTATUS);

		return hm;
	}

	public String getROOMSEQ() {
		return ROOMSEQ;
	}

	public void setROOMSEQ(String rOOMSEQ) {
		// Mapping null to "" keeps the ROOMSEQ comparison in equals off a null on either side.
		ROOMSEQ = rOOMSEQ == null ? "" : rOOMSEQ;
	}
	public String getACCOUNTSEQ() {
		return ACCOUNTSEQ;
	}

	public void setACCOUNTSEQ(String aCCOUNTSEQ) {
		ACCOUNTSEQ = aCCOUNTSEQ == null ? "" : aCCOUNTSEQ;
	}
	public String getROOMNAME() {
		return ROOMNAME;
	}

	public void setROOMNAME(String rOOMNAME) {
		ROOMNAME = rOOMNAME == null ? "" : rOOMNAME;
	}

	public String getROOMKIND() {
		return ROOMKIND;
	}

	public void setROOMKIND(String rOOMKIND) {
		ROOMKIND = rOOMKIND == null ? "" : rOOMKIND;

	}
	public String getCREATEPIK() {
		return CREATEPIK;
	}
	public void setCREATEPIK(String cREATEPIK) {
		CREATEPIK = cREATEPIK == null ? "" : cREATEPIK;

	}
	public String getCREATEPLACE() {
		return CREATEPLACE;
	}
	public void setCREATEPLACE(String cREATEPLACE) {
		CREATEPLACE = cREATEPLACE == null ? "" : cREATEPLACE;


	}
	public String getISALARM() {
		return ISALARM;
	}
	public void setISALARM(String iSALARM) {
		ISALARM = iSALARM == null ? "" : iSALARM;


	}
	public String getLASTSERVERDATE() {
		return LASTSERVERDATE;
	}
	public void setLASTSERVERDATE(String lASTSERVERDATE) {
		LASTSERVERDATE = lASTSERVERDATE == null ? "" : lASTSERVERDATE;


	}
	public String getJOINS() {
		return JOINS;
	}
	public void setJOINS(String jOINS) {
		JOINS = jOINS == null ? "" : jOINS;


	}
	public String getJOINCOUNT() {
		return JOINCOUNT;
	}
	public void setJOINCOUNT(String jOINCOUNT) {
		JOINCOUNT = jOINCOUNT == null ? "" : jOINCOUNT;


	}
	public String getSENDROOMSEQ() {
		return SENDROOMSEQ;
	}
	public void setSENDROOMSEQ(String sENDROOMSEQ) {
		SENDROOMSEQ = sENDROOMSEQ == null ? "" : sENDROOMSEQ;


	}
	public String getMSGBODY() {
		return MSGBODY;
	}
	public void setMSGBODY(String mSGBODY) {
		MSGBODY = mSGBODY == null ? "" : mSGBODY;


	}
	public String getMSGSEQ() {
		return MSGSEQ;
	}
	public void setMSGSEQ(String mSGSEQ) {
		MSGSEQ = mSGSEQ == null ? "" : mSGSEQ;


	}
	public String getISFILE() {
		return ISFILE;
	}
	public void setISFILE(String iSFILE) {
		ISFILE = iSFILE == null ? "" : iSFILE;


	}
	public String getSENDDATE() {
		return SENDDATE;
	}
	public void setSENDDATE(String sENDDATE) {
		SENDDATE = sENDDATE == null ? "" : sENDDATE;


	}
	public String getMSGTYPE() {
		return MSGTYPE;
	}
	public void setMSGTYPE(String mSGTYPE) {
		MSGTYPE = mSGTYPE == null ? "" : mSGTYPE;
	}
	public String getNOTREADMSGCOUNT() {
		return NOTREADMSGCOUNT;
	}
	public void setNOTREADMSGCOUNT(String nOTREADMSGCOUNT) {
		NOTREADMSGCOUNT = nOTREADMSGCOUNT == null ? "" : nOTREADMSGCOUNT;
	}
	public String getREGDATE() {
		return REGDATE;
	}
	public void setREGDATE(String rEGDATE) {
		REGDATE = rEGDATE == null ? "" : rEGDATE;
	}
	public String getCALLSTATUS() {
		return CALLSTATUS;
	}
	public void setCALLSTATUS(String cALLSTATUS) {
		CALLSTATUS = cALLSTATUS == null ? "" : cALLSTATUS;
	}
	public String getPERSONALSEQ() {
		return PERSONALSEQ;
	}
	public void setPERSONALSEQ(String pERSONALSEQ) {
		// Unlike most setters here, this one stores null as given, so getPERSONALSEQ can return
		// null.
		PERSONALSEQ = pERSONALSEQ;
	}
	public String getJOINSACCOUNT() {
		return JOINSACCOUNT;
	}
	public void setJOINSACCOUNT(String jOINSACCOUNT) {
		// This setter also passes null through unchanged, so getJOINSACCOUNT can return null after
		// it is called.
		JOINSACCOUNT = jOINSACCOUNT;
	}
	
	public boolean getISCHECKED() {
		return CHECKED;
	}
	/**
	 * The flag is only read and written through this pair; nothing else in the class reads it.
	 */
	public void setISCHECKED(boolean check) {
		CHECKED = check;
	}
	
	
	
}
