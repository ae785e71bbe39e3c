/*
 * Response field names for profiles: a common workType and a batch profiles key.
 */
package com.mellevan.withsea.protocol.profile;

public class WSPrtclProfileResponse {
    // Common
    public static final String workType = "workType";

    // Batch
    public static final String profiles = "profiles";
}
