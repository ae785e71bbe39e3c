/*
 * Keys for a boundary reply: place, friendSeqs, pik and date, each string equal to its field name.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclBoundaryFriendResponse {
    public final static String place = "place";
    public final static String friendSeqs = "friendSeqs";
    public final static String pik = "pik";
    public final static String date = "date";
}
