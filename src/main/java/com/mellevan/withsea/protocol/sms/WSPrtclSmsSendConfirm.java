package com.mellevan.withsea.protocol.sms;

/**
 * accountSeq is described above as the receiving phone number, though the key says account.
 */
public class WSPrtclSmsSendConfirm {
//    num     		            (String) 관리번호
//    accountSeq                (String) 수신 전화번호
    public final static String num = "num";
    public final static String accountSeq = "accountSeq";


}
