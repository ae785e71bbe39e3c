/*
 * Key names for receiving a message file: the three message keys shared with the ready and done
 * classes, then fileKind, the sender account, the friend and board sequences, and fileNum.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclMessageFileReceive {
    public final static String msgType = "msgType";
    public final static String roomSeq = "roomSeq";
    public final static String msgSeq = "msgSeq";
    public final static String fileKind = "fileKind";
    public final static String fromAccountSeq = "fromAccountSeq";
    public final static String friendSeq = "friendSeq";
    public final static String boardSeq = "boardSeq";
    public final static String fileNum = "fileNum";
}
