/*
 * Three uppercase String constants, MPS, VESSEL and SHORE, declared together.
 */
package com.mellevan.withsea.type;

public class WSPlaceType {

    public static final String MPS = "MPS", VESSEL = "VESSEL", SHORE = "SHORE";
}
