package com.mellevan.withsea.protocol.member;

/**
 * 핸드폰, 이메일과 비밀번호에 대한 인증
 * 관련 데이터
 */
public class WSPrtclCertificationData {
    /**
     * 요청구분
     */
    public static final String reqCertDiv = "reqCertDiv";

    /**
     * 시스템 시퀀스
     */
    public static final String reqCertSeq = "reqCertSeq";

    /**
     * 요청일자
     */
    public static final String reqDate = "reqDate";

    /**
     * 요청 Email
     */
    public static final String reqEmail = "reqEmail";

    /**
     * 요청 핸드폰번호
     */
    public static final String reqPhone = "reqPhone";

    /**
     * 요청 인증번호
     */
    public static final String certNo = "certNo";

    /**
     * 처리 결과
     */
    public static final String result = "result";
}
