package com.mellevan.withsea.protocol.stat;

/**
 * Body key names of usageRequest / usageLocalRequest (UsageMessenger).
 */
public class WSPrtclUsageRequest {
    public static final String accountSeq = "accountSeq";
    public static final String year = "year";
    public static final String month = "month";
}
