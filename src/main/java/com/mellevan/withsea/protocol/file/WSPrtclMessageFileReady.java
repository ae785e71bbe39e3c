/*
 * Same three keys, msgType, roomSeq and msgSeq, as WSPrtclMessageFileDone.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclMessageFileReady {
    public final static String msgType = "msgType";
    public final static String roomSeq = "roomSeq";
    public final static String msgSeq = "msgSeq";
}
