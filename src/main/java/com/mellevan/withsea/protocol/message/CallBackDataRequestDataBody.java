/*
 * Body of the callback data request, holding the roomSeq, msgSeq, senderSeq and msgType values as
 * JsonCsv value fields, all of them strings.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class CallBackDataRequestDataBody {
    @JsonCsv(mType = MType.value)
    public String roomSeq;
    @JsonCsv(mType = MType.value)
    public String msgSeq;
    @JsonCsv(mType = MType.value)
    public String senderSeq;
    @JsonCsv(mType = MType.value)
    public String msgType;

    /**
     * Every field starts as an empty string, so a new body holds no nulls.
     */
    public CallBackDataRequestDataBody() {
        roomSeq = "";
        msgSeq = "";
        senderSeq = "";
        msgType = "";
    }
}
