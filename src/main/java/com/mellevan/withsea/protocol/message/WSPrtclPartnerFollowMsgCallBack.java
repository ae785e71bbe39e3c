/*
 * Holds four string keys, each equal to its own name, all of them also present in
 * WSPrtclPartnerFollowMsg.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclPartnerFollowMsgCallBack {
    public static final String seq = "seq";
    public static final String senderSeq = "senderSeq";
    public static final String receiverSeq = "receiverSeq";
    public static final String sendDate = "sendDate";
}
