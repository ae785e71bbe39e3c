/*
 * Single key receiveSeq, matching FriendLocationShareMsgResponseDataBody's only field.
 */
package com.mellevan.withsea.protocol.locationshare;

public class WSPrtclFriendLocationShareMsgResponse {
    //수신자 motherServerSeq
    public static final String receiveSeq = "receiveSeq";
}
