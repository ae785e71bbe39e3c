package com.mellevan.withsea.protocol.sms;

/**
 * Reply keys for an SMS send: the management number and the send date.
 */
public class WSPrtclSmsSendResponse {
//    num				(String) 관리번호
//    date				(String) 전송날짜

    public final static String num = "num";
    public final static String date = "date";

}
