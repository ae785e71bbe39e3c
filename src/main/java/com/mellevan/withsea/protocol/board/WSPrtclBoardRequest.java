/*
 * Four board request key names held as constants, each string equal to its field name, so a typo
 * in a key becomes a compile error.
 */
package com.mellevan.withsea.protocol.board;

public class WSPrtclBoardRequest {

    public final static String dataType = "dataType";
    public final static String boardType = "boardType";
    public final static String pageNum = "pageNum";
    public final static String boardNum = "boardNum";
}
