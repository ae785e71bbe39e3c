/*
 * Field names received from the server for group room in/out; roomSeq, msgKind and date match the
 * request's strings.
 */
package com.mellevan.withsea.protocol.roomin;

public class WSPrtclWithTalkGroupRoomInOutResponse {
    //From Server

    public final static String accountSeq = "accountSeq";
    public final static String roomSeq = "roomSeq";
    public final static String msgKind = "msgKind";
    public final static String date = "date";

}
