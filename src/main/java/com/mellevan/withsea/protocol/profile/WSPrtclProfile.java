/*
 * Profile field names, grouped by comments into basic, detail and extra keys. The grouping exists
 * only in the comments and does not change how any constant behaves.
 */
package com.mellevan.withsea.protocol.profile;

public class WSPrtclProfile {
    // Basic
    public static final String pik = "pik";
    public static final String id = "id";
    public static final String nickName = "nickName";
    public static final String photo = "photo";
    public static final String name = "name";
    public static final String message = "message";

    // Detail
    public static final String location = "location";
    /**
     * locationDate and location use the same strings as in WSPrtclVesselProfile.
     */
    public static final String locationDate = "locationDate";
    public static final String vesselInfoView = "vesselInfoView";
    public static final String locationShare = "locationShare";
    public static final String exitStatus = "exitStatus";


    // Extra
    public static final String accountSeq = "accountSeq";
    /**
     * phoneNation and phone match the strings of the same names in WSPrtclRegist.
     */
    public static final String phoneNation = "phoneNation";
    public static final String phone = "phone";
    public static final String fileKey = "fileKey";
    public static final String isPartner = "isPartner";


}
