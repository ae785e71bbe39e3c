/*
 * Holds three string keys, the status request's two plus status.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclWithPOPFileStatusResponse {
    public static final String msgSeq = "msgSeq";
    public static final String status = "status";
    public static final String fileNum = "fileNum";
}
