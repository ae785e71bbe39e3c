package com.mellevan.withsea.protocol.selfdiagnosis;

/**
 * kind takes values 1 to 6 as listed above; freeSize and totalSize travel as strings, so callers
 * must parse them before any arithmetic.
 */
public class WSPrtclSelfDiagnosis {
//    senderSeq    (String) 발신 전화번호
//    kind (String) 1 : 초기화면, 2 : 단말기 검사, 3 : 응급버튼 검사, 4 : Inmarsat 링크 검사 5 : Inmarsat 네트워크(인터넷) 링크 검사 6 : KT SMS 링크 검사
//    freeSize (String) 메모리 사용량
//    totalSize                (String) 총 메모리
    public static final String senderSeq = "senderSeq";
    /**
     * Parsers should expect a digit string from 1 to 6 here, not an int.
     */
    public static final String kind = "kind";
    public static final String freeSize = "freeSize";
    public static final String totalSize = "totalSize";
}
