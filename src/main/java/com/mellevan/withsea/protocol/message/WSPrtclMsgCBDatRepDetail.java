/*
 * Holds five string keys, each equal to its own name, with msgType and msgSeq spelled the same as
 * in the other key classes.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgCBDatRepDetail {
    public static final String senderSeq = "senderSeq";
    public static final String receiverSeq = "receiverSeq";
    public static final String msgType = "msgType";
    public static final String msgSeq = "msgSeq";
    public static final String cbPlace= "cbPlace";
}
