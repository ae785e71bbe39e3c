/*
 * Holds seven string keys, each equal to its own name; serverMsgSeq and msgSeq are distinct keys,
 * and result and percent sit beside the send date and place.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclMsgResponse {
    public static final String msgType = "msgType";
    public static final String result = "result";
    public static final String serverMsgSeq = "serverMsgSeq";
    public static final String sendPlace = "sendPlace";
    public static final String msgSeq = "msgSeq";
    public static final String percent = "percent";
    public static final String sendDate = "sendDate";
}
