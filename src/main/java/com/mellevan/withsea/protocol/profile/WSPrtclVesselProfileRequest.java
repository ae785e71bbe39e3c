/*
 * Request field names that match WSPrtclProfileRequest's workType and friendSeq strings.
 */
package com.mellevan.withsea.protocol.profile;

public class WSPrtclVesselProfileRequest {
    public static final String workType = "workType";

    /** Solo */
    public static final String friendSeq = "friendSeq";
}
