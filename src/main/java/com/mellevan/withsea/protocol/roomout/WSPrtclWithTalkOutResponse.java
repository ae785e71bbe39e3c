package com.mellevan.withsea.protocol.roomout;

/**
 * Response to a talk-out carries only the room key.
 */
public class WSPrtclWithTalkOutResponse {
//    roomSeq		            (String) 방 seq

    public final static String roomSeq = "roomSeq";
}
