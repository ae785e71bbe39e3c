/*
 * Constant key names, held as final strings, for a group joiner refresh payload.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclGrpJoinerRefresh {
    public static final String roomSeq = "roomSeq";
    public static final String joinerSeq = "joinerSeq";
    public static final String tempOutjoinerSeq = "joinerSeq";
}
