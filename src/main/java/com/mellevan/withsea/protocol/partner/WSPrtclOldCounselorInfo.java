/*
 * Response field name holding the counselor list; the class has one key.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclOldCounselorInfo {
    // Response
    public final static String counselorList = "counselorList";
}
