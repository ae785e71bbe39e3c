package com.mellevan.withsea.protocol.stat;

/**
 * Body key names of usageShoreDone (UsageDoneMessenger).
 */
public class WSPrtclUsageShoreDone {
    public static final String year = "year";
    public static final String month = "month";
}
