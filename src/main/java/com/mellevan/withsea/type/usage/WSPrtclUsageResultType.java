/*
 * String constants for the possible outcomes of a usage-limit check; each value is its field name
 * in upper case, so compare them with equals.
 */
package com.mellevan.withsea.type.usage;

public class WSPrtclUsageResultType {
	//	사용제한 결과 타입
	public static final String NoData = "NODATA";
	public static final String DoRefresh = "DOREFRESH";
	public static final String RefreshIng = "REFRESHING";
	public static final String Before = "BEFORE";
	public static final String Normal = "NORMAL";
	
}
