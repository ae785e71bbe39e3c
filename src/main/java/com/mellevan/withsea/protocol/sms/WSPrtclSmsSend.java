package com.mellevan.withsea.protocol.sms;

/**
 * num is the management number that ties the send, its reply and the later confirm together.
 */
public class WSPrtclSmsSend {
//    num     		    (String) 관리번호
//    phone		        (String) 발신 전화번호
//    telCode             (String) 국가번호
//    newPhone            (String) 수신 전화번호
//    msg		        (String) 설명

    public final static String num = "num";
    public final static String phone = "phone";
    public final static String telCode = "telCode";
    public final static String newPhone = "newPhone";
    public final static String msg = "msg";
}
