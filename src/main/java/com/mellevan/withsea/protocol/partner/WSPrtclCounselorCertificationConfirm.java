/*
 * Request field names for confirming a counselor certification: mgtSeq and partnerSeq.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCounselorCertificationConfirm {
    //Request
    public final static String mgtSeq = "mgtSeq";
    public final static String partnerSeq = "partnerSeq";
}
