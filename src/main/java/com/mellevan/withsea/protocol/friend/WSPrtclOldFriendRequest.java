/*
 * One key, accountSeq, for the old friend request.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclOldFriendRequest {
    public final static String accountSeq = "accountSeq";
}
