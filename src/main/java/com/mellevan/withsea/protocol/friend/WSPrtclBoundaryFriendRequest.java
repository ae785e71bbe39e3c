/*
 * One key, friendSeqs, identical to WSPrtclBoundaryFriend.friendSeqs.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclBoundaryFriendRequest {
    public final static String friendSeqs = "friendSeqs";
}
