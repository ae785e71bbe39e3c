/*
 * Holds five string keys, each equal to its own name, using the sendMsgSeq and sendRoomSeq
 * spellings plus isVideoThumb.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgFileRequest {
    public static final String msgType = "msgType";
    public static final String senderSeq = "senderSeq";
    public static final String sendMsgSeq = "sendMsgSeq";
    public static final String sendRoomSeq = "sendRoomSeq";
    public static final String isVideoThumb = "isVideoThumb";
}
