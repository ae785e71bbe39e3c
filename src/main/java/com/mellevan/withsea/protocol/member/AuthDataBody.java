/*
 * Authentication body with eight value-tagged strings and one obj-tagged nested RegistDataBody.
 * The constructor sets every string to empty and builds the nested body, so no field starts null.
 */
package com.mellevan.withsea.protocol.member;

import com.mellevan.withsea.protocol.JsonCsv;

/**
 * 인증 바디 프로토콜
 */
public class AuthDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String machineKey;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String userID;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String userToken;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String userPIK;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String fcmToken;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String loginTime;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String appCode;

    /**
     * Reuses the registration body type, so any field added to RegistDataBody also becomes part of
     * this nested object.
     */
    @JsonCsv(mType = JsonCsv.MType.obj)
    public RegistDataBody userDataBody;

    @JsonCsv(mType = JsonCsv.MType.value)
    public String mpsProtocolVersion;

    public AuthDataBody() {
        machineKey = "";
        userID = "";
        userToken = "";
        userPIK = "";
        fcmToken = "";
        loginTime = "";
        appCode = "";
        userDataBody = new RegistDataBody();
        mpsProtocolVersion = "";
    }
}
