/*
 * One key, phoneNumbers, the same string WSPrtclRecommendFriendRequest uses.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclInviteFriend {
    public final static String phoneNumbers = "phoneNumbers";
}
