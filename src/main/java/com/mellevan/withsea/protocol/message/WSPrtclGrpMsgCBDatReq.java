/*
 * Holds a single key name constant, roomSeq, whose value equals its field name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclGrpMsgCBDatReq {
    public static final String roomSeq = "roomSeq";
}
