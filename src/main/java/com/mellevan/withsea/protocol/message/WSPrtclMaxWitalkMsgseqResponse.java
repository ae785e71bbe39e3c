/*
 * Holds one key name constant, maxSeq, whose value is its own field name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMaxWitalkMsgseqResponse {
    public static final String maxSeq = "maxSeq";
}
