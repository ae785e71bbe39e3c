package com.mellevan.withsea.protocol.helper;

/**
 * 도우미 서비스 파일 다운로드 프로토콜 정의
 */
public class WSPrtclSafetyRequest {
    /**
     * Field keys for a helper service file download request; the string values must match what the
     * server expects.
     */
    public static final String friendSeq = "friendSeq";
    public static final String fileNum = "fileNum";
}
