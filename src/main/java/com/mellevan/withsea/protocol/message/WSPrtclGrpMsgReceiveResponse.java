/*
 * Holds one key name constant, rcvInfo, whose value is its own field name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclGrpMsgReceiveResponse {
    public static final String rcvInfo = "rcvInfo";
}
