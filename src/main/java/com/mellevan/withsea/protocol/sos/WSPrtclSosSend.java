package com.mellevan.withsea.protocol.sos;

/**
 * senderStatus is 1 for respond, 2 for wait, 3 for log only. A msgBody left empty has its default
 * text described above.
 */
public class WSPrtclSosSend {
//    sosReceiver    		    (String) 수신자 accountseq
//    msgBody                   (String) 메시지 (Default) 긴급상황을 모선 또는 대리점에 알린 메시지 + 본선의 【선박명, IMO no., Report code, 담당자정보(성명, email) 】
//    latitude                  (String) 위도
//    longitude                 (String) 경도
//    senderStatus              (String) 송신자 상태 ( 1 : 응답, 2 : 대기, 3 : 로그만 저장 )

    public final static String sosReceiver = "sosReceiver";
    public final static String msgBody = "msgBody";
    public final static String latitude = "latitude";
    public final static String longitude = "longitude";
    public final static String senderStatus = "senderStatus";
}
