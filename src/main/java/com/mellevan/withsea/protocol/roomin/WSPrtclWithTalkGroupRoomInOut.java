/*
 * Field names sent to the server for group room in/out messages.
 */
package com.mellevan.withsea.protocol.roomin;

public class WSPrtclWithTalkGroupRoomInOut {
    //To Server
    public final static String join = "join";
    public final static String detail = "detail";
    public final static String date = "date";
    public final static String groupUser = "groupUser";
    public final static String msgKind = "msgKind";
    public final static String senderSeq = "senderSeq";
    public final static String roomSeq = "roomSeq";
    /**
     * receiverSeq is a different string from the receiveSeq key in WSPrtclWithTalkInCallback.
     */
    public final static String receiverSeq = "receiverSeq";
}
