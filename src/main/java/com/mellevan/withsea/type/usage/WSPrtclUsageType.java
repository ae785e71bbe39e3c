/*
 * String constants naming protocol kinds; each value equals its own field name.
 */
package com.mellevan.withsea.type.usage;

public class WSPrtclUsageType {
	//	서버 사용 프로토콜제한 타입
	public static final String WITHPOP = "WITHPOP";
	public static final String WITHTALK = "WITHTALK";
	public static final String ETC = "ETC";
}
