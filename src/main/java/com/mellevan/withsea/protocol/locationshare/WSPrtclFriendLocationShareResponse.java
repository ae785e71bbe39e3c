/*
 * Single key friendSeq, whose value equals its constant name.
 */
package com.mellevan.withsea.protocol.locationshare;

public class WSPrtclFriendLocationShareResponse {
    //수신자 motherServerSeq
    public static final String friendSeq = "friendSeq";
}
