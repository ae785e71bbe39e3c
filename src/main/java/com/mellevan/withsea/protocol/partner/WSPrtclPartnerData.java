/*
 * Response field names for partner data. partnerID and profilemessage must be spelled exactly as
 * written, because they differ in case from partnerId and profileMessage in other classes.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclPartnerData {
    //Response
    public final static String partnerName = "partnerName";
    public final static String photoUrl = "photoUrl";
    public final static String partnerSeq = "partnerSeq";
    public final static String partnerID = "partnerID";
    public final static String profilemessage = "profilemessage";
    public final static String personalSeq = "personalSeq";
}
