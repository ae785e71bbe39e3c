/*
 * Key names for pik info: pik, its place and place name, max message sequence, mpsDataYN, and
 * black-list message and key. Each value equals its constant's name.
 */
package com.mellevan.withsea.protocol;

public class WSPrtclPikInfo {
    public static final String pik = "pik";
    public static final String pikPlace = "pikPlace";
    public static final String pikPlaceName = "pikPlaceName";
    public static final String maxMsgSeq = "maxMsgSeq";
    public static final String mpsDataYN = "mpsDataYN";
    public static final String blackListMessage = "blackListMessage";
    public static final String blackListKey = "blackListKey";
}
