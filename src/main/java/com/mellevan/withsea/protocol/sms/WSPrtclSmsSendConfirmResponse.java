package com.mellevan.withsea.protocol.sms;

/**
 * status is 1 for sent, 2 for confirmed, 3 for failed.
 */
public class WSPrtclSmsSendConfirmResponse {
//    num     		    (String) 관리번호
//    status            (String) 서비스 사용여부  (1 : 전송, 2 : 확인, 3 : 전송실패)
//    date              (String) 전송 날짜
    public final static String num = "num";
    public final static String status = "status";
    public final static String date = "date";
}
