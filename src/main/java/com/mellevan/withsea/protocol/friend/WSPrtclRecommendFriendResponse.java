/*
 * One key, friendsInfo, for the friend entries in a recommendation reply.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclRecommendFriendResponse {
    public final static String friendsInfo = "friendsInfo";
}
