package com.mellevan.withsea.protocol.login;

/**
 * Keys read from a login response. Each value is the JSON field name sent by the server, so
 * changing a value breaks parsing of that field. VesselData holds an array whose items use the
 * keys in WSPrtclLoginVesselDataResult.
 */
public class WSPrtclLoginResult {

    //최대 메시지 시퀀스
    public static final String msgMaxSeq = "msgMaxSeq";
    //접속 토큰정보
    public static final String token = "token";
    //어플리케이션 버전정보
    public static final String appName = "appName";
    //사용자 ID
    public static final String userID = "userID";
    //사용자 이름
    public static final String name = "name";
    //사용자 이메일
    public static final String email = "email";
    //사용자 핸드폰번호
    public static final String phone = "phone";
    //사용자 핸드폰번호 국가번호
    public static final String phone_nation = "phone_nation";
    //사용자 선박명: 정회원일경우 , JSONArray로 나열됩니다.
    public static final String VesselData = "VesselData";
    //사용자 유료계정 유무
    public static final String freeService = "freeService";
    //사용자 성별
    public static final String gender = "gender";
    //사용자 생년월일
    public static final String birth = "birth";
    //사용자 사진정보
    public static final String photo = "photo";
    //사용자 상태메시지
    public static final String profilemessage = "profilemessage";
    //사용자 시퀀스정보
    public static final String accountSeq = "accountSeq";
    //에이전트 코드 정보
    public static final String agentCode = "agentCode";
    //사용자 계정명 /PIK/유선번호
    public static final String accountName = "accountName";
    //계정 타입
    public static final String loginType = "loginType";
    //담당자 정보
    public static final String counselorList = "counselorList";
    /**
     * Key for the previous counsel messages list in the login result.
     */
    public static final String oldCounselMessageList = "oldCounselMessageList";
    //현재 언어  (KO-한국어)
    public static final String language = "language";
    //결제이력있는지 여부
    public static final String prevBuyYN = "prevBuyYN";
    //사용자 이메일인증여부 체크
    public static final String emailCertification  = "emailCertification";
    //사용자 핸드폰번호 인증유무
    public static final String phoneCertification = "phoneCertification";
    //로그인 결과
    public static final String loginResult = "loginResult";
    // 서버 현재 일시
    public static final String serverTime = "serverTime";
    /**
     * Key for the billing data in the login result.
     */
    public static final String billingPrevData = "billingPrevData";

}
