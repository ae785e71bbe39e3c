/*
 * Holds five string keys, each equal to its own name and matching the five field names of
 * WithPOPFileInfoResponseDataBody.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclWithPOPFileInfoResponse {
    public static final String msgSeq = "msgSeq";
    public static final String fileName = "fileName";
    public static final String fileKind = "fileKind";
    public static final String status = "status";
    public static final String fileNum = "fileNum";
}
