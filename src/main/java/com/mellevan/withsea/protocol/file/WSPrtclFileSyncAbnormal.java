/*
 * Key names for an abnormal file sync report: file type, file key and status.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclFileSyncAbnormal {
    public final static String fileType = "fileType";
    public final static String fileKey = "fileKey";
    public final static String status = "status";
}
