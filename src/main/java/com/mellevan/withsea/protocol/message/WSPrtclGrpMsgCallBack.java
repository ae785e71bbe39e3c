/*
 * Holds one key name constant, roomSeq, whose value is its own field name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclGrpMsgCallBack {
    public static final String roomSeq = "roomSeq";
}
