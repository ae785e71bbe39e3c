/*
 * String keys for the file-download callback. Each constant's value equals its own name, from
 * fileNum through saveFileName, and the class holds no state.
 */
package com.mellevan.withsea.protocol.helper;

/**
 * 도우미 서비스 파일 다운로드 콜백 프로토콜 정의
 */
public class WSPrtclSafetyResponese {

    public static final String fileNum = "fileNum";
    public static final String fileName = "fileName";
    public static final String filePath = "filePath";
    public static final String createDate = "createDate";
    public static final String fileSize = "fileSize";
    public static final String saveFileName = "saveFileName";
}
