/*
 * Key name constants for roomSeq, senderSeq and date, each valued as its own field name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclGrpMsgCallBackDelivery {
    public static final String roomSeq = "roomSeq";
    public static final String senderSeq = "senderSeq";
    public static final String date = "date";
}
