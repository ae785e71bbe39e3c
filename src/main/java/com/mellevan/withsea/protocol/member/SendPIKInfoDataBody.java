/*
 * Body carrying PIK data in eight value-tagged string fields, from pik and its place fields
 * through the message-sequence, blacklist and coupon flags. The constructor sets all eight to
 * empty strings, so a new instance never holds null.
 */
package com.mellevan.withsea.protocol.member;

import com.mellevan.withsea.protocol.JsonCsv;

public class SendPIKInfoDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String pik;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String pikPlace;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String pikPlaceName;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String maxMsgSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String mpsDataYN;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String blackListKey; //블랙리스트 키값
    @JsonCsv(mType = JsonCsv.MType.value)
    public String blackListMessage; //블랙리스트 사유
    @JsonCsv(mType=JsonCsv.MType.value)
    public String freeCouponYN; //무료쿠폰 유무 ("N","Y"로 들어옵니다.)

    public SendPIKInfoDataBody() {
        pik = "";
        pikPlace = "";
        pikPlaceName = "";
        maxMsgSeq = "";
        mpsDataYN = "";
        blackListKey = "";
        blackListMessage = "";
        freeCouponYN = "";
    }
}
