package com.mellevan.withsea.protocol.roomout;

/**
 * Key names for the talk-out message; each constant's value equals its name, so renaming a
 * constant changes only Java code, while changing a value changes the wire key.
 */
public class WSPrtclWithTalkOut {
//    fromAccountSeq		    (String) 발신자 seq
//    roomSeq		            (String) 방 seq
//    toAccountSeq              (String) 수신자 seq
//    sendDate		            (String) 발신 날짜

    public final static String fromAccountSeq = "fromAccountSeq";
    public final static String roomSeq = "roomSeq";
    public final static String toAccountSeq = "toAccountSeq";
    public final static String sendDate = "sendDate";

}
