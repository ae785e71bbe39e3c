/*
 * Key names for one board entry reply, covering title, content, attached file details and write
 * date, each string equal to its field name.
 */
package com.mellevan.withsea.protocol.board;

public class WSPrtclBoardResponse {
    public final static String title = "title";
    public final static String content = "content";
    public final static String fileCount = "fileCount";
    public final static String fileNums = "fileNums";
    public final static String fileNames = "fileNames";
    public final static String fileSize = "fileSize";
    public final static String writeDate = "writeDate";
    /**
     * Same string as WSPrtclBoardRequest.boardNum; changing one without the other makes the two
     * keys differ.
     */
    public final static String boardNum = "boardNum";
}
