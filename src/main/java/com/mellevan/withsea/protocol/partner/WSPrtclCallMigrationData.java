/*
 * Request field names for call migration; they are the same two keys as the cancel request.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCallMigrationData {
    //Request
    public final static String personalSeq = "personalSeq";
    public final static String questionSeq = "questionSeq";
}
