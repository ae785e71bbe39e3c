/*
 * Response field names for counselor certification. The "static final" and "final static" modifier
 * orders here mean the same in Java. partnerId and counselorId end in a lowercase d, unlike the
 * partnerID and counselorID strings in other classes, so the two spellings are distinct keys.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCounselorCertification {
    //Response
    public static final String personalSeq = "personalSeq";
    public static final String partnerSeq = "partnerSeq";
    public static final String sendDate = "sendDate";
    public static final String partnerName = "partnerName";
    public static final String partnerId = "partnerId";
    public static final String pictureKey = "pictureKey";
    public final static String mgtSeq = "mgtSeq";
    public final static String counselorName = "counselorName";
    public final static String counselorId = "counselorId";
    public final static String counselorAccountSeq = "counselorAccountSeq";
}
