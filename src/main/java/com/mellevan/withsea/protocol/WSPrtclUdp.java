/*
 * UDP check keys; here the values are short codes, not the constant names.
 */
package com.mellevan.withsea.protocol;

public class WSPrtclUdp {
    public static final String udpDataCheck = "ud";
    public static final String udpUsageCheck = "uc";
    public static final String blackListCheck = "blc";
}
