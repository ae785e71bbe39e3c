/*
 * Keys accountSeq and friendSeq for a friend location share request.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclFriendLocationShareRequest {
    public final static String accountSeq = "accountSeq";
    public final static String friendSeq = "friendSeq";
}
