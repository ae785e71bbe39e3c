/*
 * Holds four string keys, each equal to its own name, including senderSeq, roomSeq and msgSeq.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgCBDatReq {
    public static final String senderSeq = "senderSeq";
    public static final String msgType = "msgType";
    public static final String roomSeq = "roomSeq";
    public static final String msgSeq = "msgSeq";
}
