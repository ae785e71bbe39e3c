package com.mellevan.withsea.protocol.file;

/**
 * Key names for reporting an abnormal file sync.
 */
public class WSPrtclFileSyncAbnormal {
    public final static String fileType = "fileType";
    public final static String fileKey = "fileKey";
    /**
     * The constant name differs from its wire key: it is sent as "status".
     */
    public final static String abnormalStatus = "status";
}
