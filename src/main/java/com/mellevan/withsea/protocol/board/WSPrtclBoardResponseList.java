/*
 * Two key names for a board list reply: the board type and the entries under lists.
 */
package com.mellevan.withsea.protocol.board;

public class WSPrtclBoardResponseList {
    public final static String boardType = "boardType";
    public final static String lists = "lists";
}
