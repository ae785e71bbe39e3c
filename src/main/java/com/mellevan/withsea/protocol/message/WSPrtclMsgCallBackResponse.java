/*
 * Holds three string keys, msgType, sendMsgSeq and senderSeq, each equal to its own name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgCallBackResponse {
    public static final String msgType = "msgType";
    public static final String sendMsgSeq = "sendMsgSeq";
    public static final String senderSeq = "senderSeq";
}
