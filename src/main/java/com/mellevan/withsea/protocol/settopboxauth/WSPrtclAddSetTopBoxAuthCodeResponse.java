/*
 * Key constants codeValue and codeName, each string equal to its field name.
 */
package com.mellevan.withsea.protocol.settopboxauth;

public class WSPrtclAddSetTopBoxAuthCodeResponse {
    public final static String codeValue = "codeValue";
    public final static String codeName = "codeName";
}
