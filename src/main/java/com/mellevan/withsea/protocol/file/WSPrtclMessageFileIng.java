/*
 * The same msgType, roomSeq and msgSeq keys as the ready and done classes, plus byteSent.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclMessageFileIng {
    public final static String msgType = "msgType";
    public final static String roomSeq = "roomSeq";
    public final static String msgSeq = "msgSeq";
    public final static String byteSent = "byteSent";
}
