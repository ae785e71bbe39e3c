/*
 * Holds three string keys, msgType, roomSeq and detail, each equal to its own name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgCBDatRep {
    public static final String msgType = "msgType";
    public static final String roomSeq = "roomSeq";
    public static final String detail = "detail";
}
