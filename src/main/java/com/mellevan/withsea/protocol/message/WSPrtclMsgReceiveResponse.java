/*
 * Holds six string keys, each equal to its own name, naming both receiverSeq and senderSeq
 * alongside msgSeq, roomSeq and forRelay.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgReceiveResponse {
    public static final String msgType = "msgType";
    public static final String msgSeq = "msgSeq";
    public static final String receiverSeq = "receiverSeq";
    public static final String senderSeq = "senderSeq";
    public static final String roomSeq = "roomSeq";
    public static final String forRelay = "forRelay";
}
