/*
 * Holds two string keys; partenrAccount must be matched with exactly that spelling.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclPartnerFollowMsgResponse {
    public static final String partenrAccount = "partenrAccount";
    public static final String followAccount = "followAccount";
}
