/*
 * Seven key names for syncing a friend's status, each equal to its field name; partner and
 * favorite lack the is prefix used in WSPrtclAllFriendResponse, and firstSync appears only here.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclSyncFriendStatus {
    public final static String accountSeq = "accountSeq";
    public final static String friendSeq = "friendSeq";
    public final static String nickname = "nickname";
    public final static String status = "status";
    public final static String partner = "partner";
    public final static String favorite = "favorite";
    public final static String firstSync = "firstSync";
}
