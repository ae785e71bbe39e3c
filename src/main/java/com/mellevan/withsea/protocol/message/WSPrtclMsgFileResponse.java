/*
 * Holds nine string keys, each equal to its own name; it repeats every key of
 * WSPrtclMsgFileRequest except isVideoThumb and adds file and status keys, including a separate
 * satelliteStatus.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgFileResponse {
    public static final String msgType = "msgType";
    public static final String senderSeq = "senderSeq";
    public static final String sendMsgSeq = "sendMsgSeq";
    public static final String sendRoomSeq = "sendRoomSeq";
    public static final String fileKind = "fileKind";
    public static final String fileNum = "fileNum";
    public static final String fileName = "fileName";
    public static final String status = "status";
    public static final String satelliteStatus = "satelliteStatus";
}
