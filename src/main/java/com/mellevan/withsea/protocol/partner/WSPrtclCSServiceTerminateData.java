package com.mellevan.withsea.protocol.partner;

/**
 * Each constant is a message field name, and its value must match the key the other side reads.
 */
public class WSPrtclCSServiceTerminateData {
    //Request
    public final static String partnerSeq = "partnerSeq"; // 파트너 계정 번호
    public final static String personalSeq = "personalSeq"; // 피상담자 계정 번호
}
