/*
 * Key constants inmarsetCode and vndCode, each string equal to its field name.
 */
package com.mellevan.withsea.protocol.settopboxauth;

public class WSPrtclSetTopBoxAuthCodeResponse {
    public final static String inmarsetCode = "inmarsetCode";
    public final static String vndCode = "vndCode";
}
