/*
 * Key name constants roomSeq and lastCallback, each equal to its own field name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclGrpMsgCBDatRep {
    public static final String roomSeq = "roomSeq";
    public static final String lastCallback = "lastCallback";
}
