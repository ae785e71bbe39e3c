/*
 * One key, isConnection, kept as a constant so every user shares the same spelling.
 */
package com.mellevan.withsea.protocol.connectioncheck;

public class WSPrtcConnectionCheck {
    public final static String isConnection = "isConnection";
}
