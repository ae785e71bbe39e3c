/*
 * Holds the two keys, fileType and fileKey, that also appear in both other file sync classes here.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclFileSyncResponse {
    public final static String fileType = "fileType";
    public final static String fileKey = "fileKey";
}
