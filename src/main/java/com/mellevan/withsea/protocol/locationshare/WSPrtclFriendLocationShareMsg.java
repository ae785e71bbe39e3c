/*
 * Key names for a location-share message, each constant's value equal to its own name. The eight
 * keys match FriendLocationShareMsgDataBody's fields one for one, so renaming either side breaks
 * the match.
 */
package com.mellevan.withsea.protocol.locationshare;

public class WSPrtclFriendLocationShareMsg {
    //발신자 motherServerSeq"
    public static final String fromAccountSeq = "fromAccountSeq";
    //수신자 motherServerSeq
    public static final String receiveSeq = "receiveSeq";
    //발신자 ID
    public static final String fromAccountId =  "fromAccountId";
    //발신자명
    public static final String fromAccountName = "fromAccountName";
    //수신일시
    public static final String sendDate = "sendDate";
    //발신위치
    public static final String sendPlace = "sendPlace";
    //요청구분
    public static final String requestDiv = "requestDiv";
    //요청상태
    public static final String status = "status";
}
