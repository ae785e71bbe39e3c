/*
 * Three keys, friendSeq, accountSeq and sendDate, matching the fields of
 * FriendLocationShareRequestDataBody.
 */
package com.mellevan.withsea.protocol.locationshare;

public class WSPrtclFriendLocationShareRequest {
    //수신자 motherServerSeq
    public static final String friendSeq = "friendSeq";
    //발신자 motherServerSeq"
    public static final String accountSeq = "accountSeq";
    //수신일시
    public static final String sendDate = "sendDate";
}
