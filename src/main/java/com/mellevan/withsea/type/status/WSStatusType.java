/*
 * Settings key strings. Every value except OPENGUIDEYN's is spelled exactly like a constant name
 * in WSStatusTypeEnum, so these strings and that enum's names() address the same keys. Several
 * constant names differ from their key text, so a lookup must use the value, not the field name.
 */
package com.mellevan.withsea.type.status;

public class WSStatusType {
	public static final String ACCOUNTSEQ 		= "accountSeq";
	public static final String TAB 				= "tab";
	public static final String IPALERTCHECK 	= "ip_alert_check";
	public static final String MACHINEKEY 		= "machineKey";
	public static final String PLACE 			= "place";
	public static final String PLACENAME 		= "placeName";
	public static final String CIP 				= "c_ip";
	public static final String CPORT 			= "c_port";
	public static final String SYNCHRO 			= "synchro";
	public static final String USERID 			= "userid";
	public static final String SETALARM 		= "setAlarm";
	public static final String SETSOUND			= "setSound";
	public static final String SETVIBE			= "setVibe";
	public static final String SETALARMMSG 		= "setAlarmMsg";
	public static final String SAVEIP			= "save_ip";
	public static final String TOKEN			= "token";
	public static final String PIK 				= "pik";
	public static final String NAME 			= "name";
	/**
	 * The key text is "hide", not the constant name. The same applies to TALKFONTSIZE, whose key
	 * is "setSmall".
	 */
	public static final String FRIENDHIDE 		= "hide";
	public static final String TALKFONTSIZE 	= "setSmall";
	public static final String SETPOPUP 		= "setPopup";
	public static final String PHOTO 			= "photo";
	public static final String OPENGUIDELAST 	= "openguidelast";
	/**
	 * This value is all lowercase, while the enum spells it openguideYN. String comparison and
	 * Enum.valueOf are case-sensitive, so the two do not match.
	 */
	public static final String OPENGUIDEYN 		= "openguideyn";
}
