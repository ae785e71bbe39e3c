/*
 * Keys friendSeq, startTime and endTime for a friend's vessel plan response; each value equals its
 * constant name.
 */
package com.mellevan.withsea.protocol.locationshare;

public class WSPrtclFriendVesselPlanResponse {
    //친구계정시퀀스
    public static final String friendSeq = "friendSeq";
    //도착일자
    public static final String startTime = "startTime";
    //체류기간
    public static final String endTime = "endTime";
}
