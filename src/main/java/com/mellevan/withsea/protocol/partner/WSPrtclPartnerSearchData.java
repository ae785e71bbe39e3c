/*
 * Response field names for partner search. They share partnerName, partnerID, partnerSeq,
 * profilemessage and personalSeq with WSPrtclPartnerData, add introduce and searchType, and have
 * no photoUrl.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclPartnerSearchData {
    //Response
    public final static String partnerName = "partnerName";
    public final static String partnerID = "partnerID";
    public final static String partnerSeq = "partnerSeq";
    public final static String profilemessage = "profilemessage";
    public final static String introduce = "introduce";
    public final static String personalSeq = "personalSeq";
    public final static String searchType = "searchType";
}
