/*
 * Response field names for call data. senderId, senderName, roomSeq, questionSeq, personalSeq and
 * content use the same strings as in WSPrtclCallCounselInfo.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCallData {
    //Response
    public final static String senderId = "senderId";
    public final static String senderName = "senderName";
    public final static String roomSeq = "roomSeq";
    public final static String questionSeq = "questionSeq";
    public final static String personalSeq = "personalSeq";
    public final static String callType = "callType";
    public final static String content = "content";
    public final static String callDate = "callDate";
    public final static String fileKind = "fileKind";
}
