/*
 * One key, friendSeqs, the same string as in the boundary request and response classes.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclBoundaryFriend {
    public final static String friendSeqs = "friendSeqs";
}
