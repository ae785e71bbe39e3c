package com.mellevan.withsea.protocol.member;

import com.mellevan.withsea.protocol.JsonCsv;

/**
 * 회원 바디
 */
public class RegistDataBody {
    /**
     * Registration body, also nested inside AuthDataBody.
     */
    @JsonCsv(mType = JsonCsv.MType.value)
    public String accountSeq;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String id; ///< 사용자 아이디

    @JsonCsv(mType = JsonCsv.MType.value)
    public String email;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String enterPath; ///< 가입경로

    @JsonCsv(mType = JsonCsv.MType.value)
    public String password; ///< 비밀번호

    @JsonCsv(mType = JsonCsv.MType.value)
    public String name; ///< 유저이름

    @JsonCsv(mType = JsonCsv.MType.value)
    public String accountName; ///< 계정명

    @JsonCsv(mType = JsonCsv.MType.value)
    public String machineKey; ///< uuid

    @JsonCsv(mType = JsonCsv.MType.value)
    public String language;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String phoneNation; ///< 국가번호

    @JsonCsv(mType = JsonCsv.MType.value)
    public String phone; ///<  회선번호

    @JsonCsv(mType = JsonCsv.MType.value)
    public String gender; ///< "M || F || N" 

    @JsonCsv(mType = JsonCsv.MType.value)
    public String birth; ///< "yyyyMMdd" 

    /**
     * photo carries the image as a Base64 string rather than raw bytes.
     */
    @JsonCsv(mType = JsonCsv.MType.value)
    public String photo; ///< "photo" 사진 파일입니다. Base64로 인코딩해서 보내주십시요. ex) JPG로 읽어들여서 빌더에서 Base64로 인코딩하여 보냄으로... 

    @JsonCsv(mType = JsonCsv.MType.value)
    public String profileMessage; ///< 프로필 메시지 

    //개별 전화번호보낼경우 @ , 을 이용해서 토큰처리함..(메일,전화번호)로 주소록 발신자 전화번호는 제외
    @JsonCsv(mType = JsonCsv.MType.value)
    public String phoneNumbers;

    /**
     * certDiv 인증구분
     000 -> 가입(신규) 001 -> 인증요청  002 -> 아이디찾기 (고비밀번호)  003 -> 비밀번호 변경 004 -> 패스워드 변경
     */
    @JsonCsv(mType=JsonCsv.MType.value)
    public String certDiv;

    /**
     * Every field, including password and photo, defaults to "", so an unset field is sent blank
     * rather than omitted.
     */
    public RegistDataBody() {
        accountSeq = "";
        id = "";
        email = "";
        enterPath = "";
        password = "";
        name = "";
        accountName = "";
        machineKey = "";
        language = "";
        phoneNation = "";
        phone = "";
        gender = "";
        birth = "";
        photo = "";
        profileMessage = "";
        phoneNumbers = "";
        certDiv = "";
    }
}
