/*
 * Response field names for the confirmation; mgtSeq and partnerSeq match the request's strings,
 * and confirmYN is added.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCounselorCertificationConfirmResponse {
    //Response
    public final static String confirmYN = "confirmYN";
    public final static String mgtSeq = "mgtSeq";
    public final static String partnerSeq = "partnerSeq";
}
