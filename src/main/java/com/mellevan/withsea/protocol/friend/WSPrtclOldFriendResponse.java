/*
 * Fourteen key names for an old friend reply, each equal to its field name; ten of them repeat
 * keys in WSPrtclAllFriendResponse, but the nation key is phone_nation here and the favorite key
 * is favorite rather than isfavorite.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclOldFriendResponse {
    public final static String friendSeq = "friendSeq";
    public final static String friendID = "friendID";
    public final static String nickname = "nickname";
    public final static String name = "name";
    public final static String phone = "phone";
    public final static String phone_nation = "phone_nation";
    public final static String profilemessage = "profilemessage";
    public final static String photo = "photo";
    public final static String status = "status";
    public final static String favorite = "favorite";
    public final static String locationShare = "locationShare";
    public final static String isPartner = "isPartner";
    /**
     * isLast has no counterpart in the other friend key classes here.
     */
    public final static String isLast = "isLast";
    public final static String locationView = "locationView";
}
