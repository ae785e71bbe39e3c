/*
 * Key names for a completed file sync, adding fileSelectKey to the fileType and fileKey keys
 * shared with the other sync classes.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclFileSyncComplete {
    public final static String fileType = "fileType";
    public final static String fileKey = "fileKey";
    public final static String fileSelectKey = "fileSelectKey";
}
