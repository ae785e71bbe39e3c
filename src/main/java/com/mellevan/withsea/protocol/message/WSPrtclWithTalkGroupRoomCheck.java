/*
 * Holds two string keys, roomSeq and isExist, each equal to its own name.
 */
package com.mellevan.withsea.protocol.message;

public class WSPrtclWithTalkGroupRoomCheck {
    public static final String roomSeq = "roomSeq";
    public static final String isExist = "isExist";

}
