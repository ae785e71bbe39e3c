/*
 * Response field names for a call action; personalSeq, roomSeq and questionSeq carry the same
 * strings as the request's keys, and resultType is added.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCallActionResponse {
    //Response
    public final static String resultType = "resultType";
    public final static String personalSeq = "personalSeq";
    public final static String roomSeq = "roomSeq";
    public final static String questionSeq = "questionSeq";
}
