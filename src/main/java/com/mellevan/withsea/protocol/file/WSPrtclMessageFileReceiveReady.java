/*
 * Two keys, status and prevFileSize, each string equal to its field name.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclMessageFileReceiveReady {
    public final static String status = "status";
    public final static String prevFileSize = "prevFileSize";
}
