package com.mellevan.withsea.protocol.roomout;

/**
 * Same keys as WSPrtclWithTalkOut except the recipient is sent as receiveSeq, not toAccountSeq;
 * code mapping one onto the other must rename that key.
 */
public class WSPrtclWithTalkOutCallback {
//    fromAccountSeq		    (String) 발신자 seq
//    roomSeq		            (String) 방 seq
//    receiveSeq                (String) 수신자 seq
//    sendDate		            (String) 발신 날짜

    public final static String fromAccountSeq = "fromAccountSeq";
    public final static String receiveSeq = "receiveSeq";
    public final static String roomSeq = "roomSeq";
    public final static String sendDate = "sendDate";
}
