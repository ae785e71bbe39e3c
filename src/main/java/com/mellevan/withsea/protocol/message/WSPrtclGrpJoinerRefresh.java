/*
 * Defines string constants that serve as message field keys, each equal to its own name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclGrpJoinerRefresh {
    public static final String roomSeq = "roomSeq";
    public static final String joinerSeq = "joinerSeq";
    public static final String tempOutjoinerSeq = "tempOutjoinerSeq";
}
