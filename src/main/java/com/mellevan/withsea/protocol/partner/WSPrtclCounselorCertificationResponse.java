/*
 * Response field names for counselor certification: partnerSeq and mgtSeq only.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCounselorCertificationResponse {
    //Response
    public static final String partnerSeq = "partnerSeq";
    public static final String mgtSeq = "mgtSeq";
}
