/*
 * Key names for a done message file event: msgType, roomSeq and msgSeq.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclMessageFileDone {
    public final static String msgType = "msgType";
    public final static String roomSeq = "roomSeq";
    public final static String msgSeq = "msgSeq";
}
