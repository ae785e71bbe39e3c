/*
 * Key names matching the three SocketDataHead fields.
 */
package com.mellevan.withsea.protocol;

public class WSPrtclHeader {
    public static final String work = "work";
    public static final String accountSeq = "accountSeq";
    public static final String version = "version";
}
