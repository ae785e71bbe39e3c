/*
 * Constant key names for the usage volume request body, each string equal to its field name.
 */
package com.mellevan.withsea.protocol.stat;

/**
 * Body key names of volumeDataRequest / usageLocalRequest (UsageDataMessenger).
 */
public class WSPrtclUsageVolumeDataRequest {
    public static final String accountSeq = "accountSeq";
    public static final String vesselPik = "vesselPik";
    public static final String year = "year";
    public static final String month = "month";
}
