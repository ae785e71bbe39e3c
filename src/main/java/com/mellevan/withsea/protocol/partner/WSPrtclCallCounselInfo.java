/*
 * Names of the response fields for call counsel info. Each value equals its identifier, and these
 * are compile-time constants, so any class using them must be recompiled after a value changes.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCallCounselInfo {
    //Response
    public final static String personalSeq = "personalSeq";
    public final static String senderId = "senderId";
    public final static String senderName = "senderName";
    public final static String roomSeq = "roomSeq";
    public final static String questionSeq = "questionSeq";
    public final static String startDate = "startDate";
    public final static String content = "content";
    public final static String status = "status";
}
