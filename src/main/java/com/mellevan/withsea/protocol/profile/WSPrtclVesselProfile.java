/*
 * Field names for a vessel profile: accountSeq, location and locationDate.
 */
package com.mellevan.withsea.protocol.profile;

public class WSPrtclVesselProfile {
    public static final String accountSeq = "accountSeq";
    public static final String location = "location";
    public static final String locationDate = "locationDate";
}
