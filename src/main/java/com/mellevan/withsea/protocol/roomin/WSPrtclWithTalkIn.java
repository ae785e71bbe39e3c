/*
 * Field names for a WithTalk in message. roomSeq and sendDate are common to both directions, and
 * the request carries the sender's keys plus keys for old and new joiners.
 */
package com.mellevan.withsea.protocol.roomin;

public class WSPrtclWithTalkIn {
    //Common
    public final static String roomSeq = "roomSeq";
    public final static String sendDate = "sendDate";

    //Request
    public final static String fromAccountId = "fromAccountId";
    public final static String fromAccountName = "fromAccountName";
    public final static String fromAccountSeq = "fromAccountSeq";
    /**
     * Old and new joiners each have Id, Name and Seq keys with parallel spellings.
     */
    public final static String oldJoinersId = "oldJoinersId";
    public final static String oldJoinersName = "oldJoinersName";
    public final static String oldJoinersSeq = "oldJoinersSeq";
    public final static String newJoinersId = "newJoinersId";
    public final static String newJoinersName = "newJoinersName";
    public final static String newJoinersSeq = "newJoinersSeq";


}
