/*
 * Request field names for cancelling a call migration: personalSeq and questionSeq.
 */
package com.mellevan.withsea.protocol.partner;

public class WSPrtclCallMigrationCancel {
    //Request
    public final static String personalSeq = "personalSeq";
    public final static String questionSeq = "questionSeq";
}
