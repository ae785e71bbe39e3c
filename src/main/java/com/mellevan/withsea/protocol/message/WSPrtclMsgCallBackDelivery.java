/*
 * Holds six string keys, each equal to its own name, and carries both fromAccountSeq and senderSeq
 * as separate keys.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgCallBackDelivery {
    public static final String msgType = "msgType";
    public static final String msgSeq = "msgSeq";
    public static final String roomSeq = "roomSeq";
    public static final String fromAccountSeq = "fromAccountSeq";
    public static final String senderSeq = "senderSeq";
    public static final String cbPlace = "cbPlace";
}
