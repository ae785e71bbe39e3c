package com.mellevan.withsea.protocol.settopboxauth;

/**
 * isDup is carried as a string, not a boolean.
 */
public class WSPrtclSetTopBoxAuthIMODupCheckResponse {
//    isDup			        (String) 중복 여부
    public final static String isDup = "isDup";
}
