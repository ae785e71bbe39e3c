/*
 * Request field names for a certification result: partnerSeq, result and mgtSeq.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCounselorCertificationResult {
    //Request
    public final static String partnerSeq = "partnerSeq";
    public final static String result = "result";
    public final static String mgtSeq = "mgtSeq";
}
