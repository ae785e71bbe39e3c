/*
 * Six key names for a clause reply, including type, content, name and version, each string equal
 * to its field name.
 */
package com.mellevan.withsea.protocol.clause;

public class WSPrtclClauseResponese {
    public final static String renewalDate="renewalDate";
    public final static String clauseSeq="clauseSeq";
    public final static String type="type";
    public final static String content="content";
    public final static String name="name";
    public final static String version="version";
}
