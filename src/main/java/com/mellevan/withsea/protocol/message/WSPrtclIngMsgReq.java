/*
 * Key name constants matching the two field names of IngMsgRequestDataBody.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclIngMsgReq {
    public static final String sendRoomSeq = "sendRoomSeq";
    public static final String msgSeq = "msgSeq";
}
