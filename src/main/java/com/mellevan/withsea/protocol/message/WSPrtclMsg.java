/*
 * Collects the string keys for a general chat message, one public static final String per key,
 * each holding exactly its own identifier as its value. The class holds no state or behavior; the
 * same literals also appear in the sibling key classes of this package, so a key such as roomSeq
 * or msgType matches across them only while each copy keeps the same spelling.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsg {
    /**
     * Each value is case-sensitive text equal to its identifier; editing one side alone makes the
     * constant's name misleading.
     */
    public static final String msgType = "msgType";
    public static final String clientMsgSeq = "clientMsgSeq";
    public static final String isFile = "isFile";
    public static final String fileKey = "fileKey";
    public static final String fileCount = "fileCount";
    public static final String fileName = "fileName";
    public static final String message = "message";
    public static final String point = "point";
    public static final String sendDate = "sendDate";
    public static final String pointDate = "pointDate";
    public static final String sendPlace = "sendPlace";
    public static final String latitude = "latitude";
    public static final String longitude = "longitude";
    public static final String title = "title";
    public static final String webWrite = "webWrite";
    public static final String machineKey = "machineKey";
    public static final String fileKind = "fileKind";
    public static final String status = "status";
    public static final String forRelay = "forRelay";
    public static final String roomSeq = "roomSeq";
    public static final String roomKind = "roomKind";
    public static final String msgSeq = "msgSeq";
    public static final String fromAccountName = "fromAccountName";
    public static final String fromAccountId = "fromAccountId";
    public static final String fromAccountSeq = "fromAccountSeq";
    public static final String toAccountSeq = "toAccountSeq";
    public static final String sendMsgSeq = "sendMsgSeq";
    public static final String fileStatus = "fileStatus";
    public static final String replyReceiverSeq = "replyReceiverSeq";
    public static final String replyMonth = "replyMonth";
    public static final String fromPartner = "fromPartner";
    public static final String toPartner = "toPartner";
    public static final String fromAccountPlace = "fromAccountPlace";
}
