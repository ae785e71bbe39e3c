/*
 * Key names plist and uses, each equal to its constant's name.
 */
package com.mellevan.withsea.protocol.billing;

public class WSPrtclPrevBilling {
    public static final String plist = "plist";
    public static final String uses = "uses";
}
