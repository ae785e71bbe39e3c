package com.mellevan.withsea.protocol.sos;

/**
 * Key names for an incoming SOS. activeYN of N means sending succeeded and Y means it is still in
 * progress; code must not read Y as done.
 */
public class WSPrtclSosReceive {
//    senderSeq    		        (String) 송신자 seq
//    sosSeq                    (String) sos seq
//    recSeq                    (String) 수신자seq
//    senderName                (String) 송신자명
//    sendDate                  (String) 전송날짜
//    sendPlace                 (String) 전송장소
//    latitude                  (String) 위도
//    longitude                 (String) 경도
//    msgBody                   (String) 메시지
//    activeYN                  (String) 활성 여부 ( N : 전송 성공, Y : 전송 시작(진행 중) )
    public final static String senderSeq = "senderSeq";
    public final static String sosSeq = "sosSeq";
    public final static String recSeq = "recSeq";
    public final static String senderName = "senderName";
    public final static String sendDate = "sendDate";
    public final static String sendPlace = "sendPlace";
    public final static String latitude = "latitude";
    public final static String longitude = "longitude";
    public final static String msgBody = "msgBody";
    public final static String activeYN = "activeYN";

}
