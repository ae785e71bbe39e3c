/*
 * Response field names for partner counselor data; counselorID ends in an uppercase ID.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclPartnerCounselorData {
    //Response
    public final static String counselorSeq = "counselorSeq";
    public final static String counselorName = "counselorName";
    public final static String counselorID = "counselorID";
}
