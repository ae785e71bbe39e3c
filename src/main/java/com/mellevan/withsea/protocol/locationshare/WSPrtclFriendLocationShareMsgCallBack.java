/*
 * Four key names for the message callback, matching the fields of
 * FriendLocationShareCallBackDataBody one for one.
 */
package com.mellevan.withsea.protocol.locationshare;

public class WSPrtclFriendLocationShareMsgCallBack {
    //발신자 motherServerSeq"
    public static final String fromAccountSeq = "fromAccountSeq";
    //수신자 motherServerSeq
    public static final String receiveSeq = "receiveSeq";
    //수신일시
    public static final String sendDate = "sendDate";
    //요청상태
    public static final String status = "status";
}
