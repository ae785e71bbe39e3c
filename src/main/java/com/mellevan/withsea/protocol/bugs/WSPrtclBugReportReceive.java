/*
 * One key, seq, with the same string as WSPrtclBugReport.seq.
 */
package com.mellevan.withsea.protocol.bugs;

public class WSPrtclBugReportReceive {
    public final static String seq = "seq";
}
