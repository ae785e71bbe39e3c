/*
 * Holds two string keys, msgSeq and fileNum, each equal to its own name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclWithPOPFileStatusRequest {
    public static final String msgSeq = "msgSeq";
    public static final String fileNum = "fileNum";
}
