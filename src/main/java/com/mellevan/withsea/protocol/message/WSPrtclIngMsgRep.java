/*
 * Key name constants whose values match the four field names of IngMsgResponseDataBody.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclIngMsgRep {
    public static final String sendRoomSeq = "sendRoomSeq";
    public static final String msgSeq = "msgSeq";
    public static final String status = "status";
    public static final String sendDate = "sendDate";
}
