/*
 * Group room field names: accountSeq is sent to the server, and roomSeq, detail and isJoin are
 * received from it.
 */
package com.mellevan.withsea.protocol.roomin;

public class WSPrtclWithTalkGroupRoom {
    //To Server
    public final static String accountSeq = "accountSeq";

    //From Server
    public final static String roomSeq = "roomSeq";
    public final static String detail = "detail";
    public final static String isJoin = "isJoin";
}
