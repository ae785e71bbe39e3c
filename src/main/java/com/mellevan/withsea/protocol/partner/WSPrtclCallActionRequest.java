/*
 * Request field names for a call action; each constant's string value matches its identifier
 * exactly.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCallActionRequest {
    //request
    public final static String personalSeq = "personalSeq";
    public final static String roomSeq = "roomSeq";
    public final static String questionSeq = "questionSeq";
    public final static String actionType = "actionType";
}
