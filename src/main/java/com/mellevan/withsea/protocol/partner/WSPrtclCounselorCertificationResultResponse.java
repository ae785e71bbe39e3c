/*
 * Response field names for the certification result: partnerSeq and mgtSeq.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCounselorCertificationResultResponse {
    //Response
    public static final String partnerSeq = "partnerSeq";
    public static final String mgtSeq = "mgtSeq";
}
