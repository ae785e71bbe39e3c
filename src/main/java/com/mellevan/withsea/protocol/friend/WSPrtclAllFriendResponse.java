/*
 * Twenty-five key names for a full friend entry, each string equal to its field name, covering
 * identity, phone parts, status, photo and profile, favorite and partner flags, and location with
 * its sharing and viewing settings.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclAllFriendResponse {
    
    public final static String no = "no";
    public final static String nickname = "nickname";
    public final static String phone = "phone";
    /**
     * phone_1 to phone_4 and phone_c are separate keys from phone, differing only by suffix, so a
     * wrong suffix picks a different key.
     */
    public final static String phone_1 = "phone_1";
    public final static String phone_2 = "phone_2";
    public final static String phone_3 = "phone_3";
    public final static String phone_4 = "phone_4";
    public final static String phone_c = "phone_c";
    public final static String friendstatus = "friendstatus";
    public final static String photo = "photo";
    public final static String profilemessage = "profilemessage";
    /**
     * Spelled isfavorite here, while WSPrtclOldFriendResponse and WSPrtclSyncFriendStatus use
     * favorite.
     */
    public final static String isfavorite = "isfavorite";
    public final static String location = "location";
    public final static String locationDate = "locationDate";
    public final static String exitStatus = "exitStatus";
    public final static String isPartner = "isPartner";
    public final static String pik = "pik";
    public final static String friendID = "friendID";
    public final static String name = "name";
    /**
     * Spelled phonenation with no underscore, unlike phone_nation in WSPrtclAddFriendResult and
     * WSPrtclOldFriendResponse; the two strings are not interchangeable.
     */
    public final static String phonenation = "phonenation";
    public final static String friendSeq = "friendSeq";
    public final static String accountSeq = "accountSeq";
    public final static String vesselInfoView = "vesselInfoView";
    public final static String locationShare = "locationShare";
    public final static String locationView = "locationView";
}
