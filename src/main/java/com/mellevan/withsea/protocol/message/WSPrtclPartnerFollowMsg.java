/*
 * Holds seven string keys, each equal to its own name; senderID keeps its capital D, unlike the
 * fromAccountId spelling in WSPrtclMsg.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclPartnerFollowMsg {
    public static final String seq = "seq";
    public static final String senderSeq = "senderSeq";
    public static final String receiverSeq = "receiverSeq";
    public static final String introduce = "introduce";
    public static final String sendDate = "sendDate";
    public static final String senderName = "senderName";
    public static final String senderID = "senderID";
}
