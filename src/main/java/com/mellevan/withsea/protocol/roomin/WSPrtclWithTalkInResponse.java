/*
 * Field names received from the server after a WithTalk in. They reuse WSPrtclWithTalkIn's roomSeq
 * and joiner strings and add inviteTime.
 */
package com.mellevan.withsea.protocol.roomin;

public class WSPrtclWithTalkInResponse {
    //From Server
    public final static String roomSeq = "roomSeq";
    public final static String newJoinersName = "newJoinersName";
    public final static String newJoinersSeq = "newJoinersSeq";
    public final static String oldJoinersSeq = "oldJoinersSeq";
    public final static String inviteTime = "inviteTime";


}
