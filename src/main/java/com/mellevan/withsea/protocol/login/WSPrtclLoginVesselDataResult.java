/*
 * Two keys, pik and vesselName, each equal to its constant name.
 */
package com.mellevan.withsea.protocol.login;

public class WSPrtclLoginVesselDataResult {
    public static final String pik = "pik";
    public static final String vesselName = "vesselName";
}
