/*
 * Holds seven string keys, each equal to its own name; the account keys use fromAccountSeq and
 * toAccountSeq rather than the senderSeq and receiverSeq spellings of sibling classes.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgCallBack {
    public static final String fromAccountSeq = "fromAccountSeq";
    public static final String toAccountSeq = "toAccountSeq";
    public static final String msgSeq = "msgSeq";
    public static final String roomSeq = "roomSeq";
    public static final String msgType = "msgType";
    public static final String cbPlace = "cbPlace";
    public static final String status = "status";
}
