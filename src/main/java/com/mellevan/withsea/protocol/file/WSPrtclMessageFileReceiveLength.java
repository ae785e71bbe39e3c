/*
 * One key, fileSize, with the same string as WSPrtclMessageFileSend.fileSize.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclMessageFileReceiveLength {
    public final static String fileSize = "fileSize";
}
