/*
 * Key names for a bug report, each string equal to its field name; five describe the failure and
 * its source, and seq and rData follow after a blank line.
 */
package com.mellevan.withsea.protocol.bugs;

public class WSPrtclBugReport {
	public final static String accountSeq = "accountSeq";
	public final static String deviceId = "deviceId";
	public final static String bugDate = "bugDate";
	public final static String exceptionName = "exceptionName";
	public final static String stackTrace = "stackTrace";
	
	/**
	 * Same string as WSPrtclBugReportReceive.seq.
	 */
	public final static String seq = "seq";
	public final static String rData = "rData";
}
