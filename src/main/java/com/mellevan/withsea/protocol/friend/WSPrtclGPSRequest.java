/*
 * Keys isGpsMark and friendSeq, each string equal to its field name.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclGPSRequest {
    public final static String isGpsMark = "isGpsMark";
    public final static String friendSeq = "friendSeq";
}
