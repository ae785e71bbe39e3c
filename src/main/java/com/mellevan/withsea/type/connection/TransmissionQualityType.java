/*
 * Single-letter transmission quality codes, compared case-sensitively: A, M, N and S.
 */
package com.mellevan.withsea.type.connection;

public class TransmissionQualityType {

    public static final String AUTO = "A";
    public static final String MPS = "M";
    public static final String INTERNET = "N";
    public static final String SETTOP = "S";
}
