/*
 * Holds two string keys, matching the field names of WithPOPFileInfoRequestDataBody.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclWithPOPFileInfoRequest {
    public static final String msgSeq = "msgSeq";
    public static final String senderSeq = "senderSeq";
}
