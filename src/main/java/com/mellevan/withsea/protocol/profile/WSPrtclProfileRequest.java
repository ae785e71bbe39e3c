/*
 * Request field names for profiles: a common workType and a solo friendSeq.
 */
package com.mellevan.withsea.protocol.profile;

public class WSPrtclProfileRequest {
    // Common
    public static final String workType = "workType";

    // Solo
    public static final String friendSeq = "friendSeq";
}
