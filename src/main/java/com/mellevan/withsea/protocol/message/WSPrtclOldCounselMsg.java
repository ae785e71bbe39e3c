/*
 * Holds fifteen string keys, each equal to its own name, for one stored message with its sender,
 * place, coordinates and file details.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclOldCounselMsg {
    public static final String roomSeq = "roomSeq";
    public static final String msgSeq = "msgSeq";
    /**
     * The value is receiveSeq, not the receiverSeq spelling of WSPrtclMsgReceiveResponse, so the
     * two keys do not match.
     */
    public static final String receiveSeq = "receiveSeq";
    public static final String senderSeq = "senderSeq";
    /**
     * The body text key is msgBody here, whereas WSPrtclMsg names it message.
     */
    public static final String msgBody = "msgBody";
    public static final String sendDate = "sendDate";
    public static final String sendPlace = "sendPlace";
    public static final String latitude = "latitude";
    public static final String longitude = "longitude";
    public static final String status = "status";
    public static final String isFile = "isFile";
    public static final String fileKind = "fileKind";
    public static final String senderName = "senderName";
    public static final String originSenderName = "originSenderName";
    public static final String fileName = "fileName";
}
