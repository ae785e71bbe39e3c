/*
 * One key, phoneNumbers, identical to WSPrtclInviteFriend.phoneNumbers.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclRecommendFriendRequest {
    public final static String phoneNumbers = "phoneNumbers";
}
