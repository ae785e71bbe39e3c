/*
 * Response field names for a partner room exit: info, plus the personalSeq, questionSeq and
 * roomSeq keys.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclPartnerRoomExitData {
    //Response
    public final static String info = "info";
    public final static String personalSeq = "personalSeq";
    public final static String questionSeq = "questionSeq";
    public final static String roomSeq = "roomSeq";
}
