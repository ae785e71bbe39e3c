/*
 * A single key constant, isConection, whose value equals its field name.
 */
package com.mellevan.withsea.protocol.settopboxauth;

public class WSPrtclSetTopBoxAuthConectionResponse {
    public final static String isConection = "isConection";
}
