/*
 * Keys accountSeq and friendSeq, matching FriendLocationShareCancelDataBody's fields.
 */
package com.mellevan.withsea.protocol.locationshare;

public class WSPrtclFriendLocationShareCancel {
    public static final String accountSeq = "accountSeq";
    public static final String friendSeq = "friendSeq";
}
