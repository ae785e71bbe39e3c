package com.mellevan.withsea.protocol.sos;

/**
 * Acknowledgement keys; the sequence trio identifies which SOS was received.
 */
public class WSPrtclSosReceiveResponse {
//    senderSeq    		        (String) 송신자 seq
//    sosSeq                    (String) sos seq
//    recSeq                    (String) 수신자seq

    public final static String senderSeq = "senderSeq";
    public final static String sosSeq = "sosSeq";
    public final static String recSeq = "recSeq";
}
