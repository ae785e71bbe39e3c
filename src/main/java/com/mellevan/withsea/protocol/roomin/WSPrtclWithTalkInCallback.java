/*
 * Callback field names: roomSeq and sendDate are common, and fromAccountSeq and receiveSeq are
 * sent to the server.
 */
package com.mellevan.withsea.protocol.roomin;

public class WSPrtclWithTalkInCallback {
    //Common
    public final static String roomSeq = "roomSeq";

    public final static String sendDate = "sendDate";
    //To Server
    public final static String fromAccountSeq = "fromAccountSeq";
    public final static String receiveSeq = "receiveSeq";
}
