/*
 * Callback body with a seq value, a sender, a receiver and a send date, all strings. The
 * constructor sets each one to an empty string, so a new instance holds no nulls.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class PartnerFollowMsgCallBackBodyData {
    @JsonCsv(mType = MType.value)
    public String seq;                           // <seq></seq>
    @JsonCsv(mType = MType.value)
    public String senderSeq;                     // <senderSeq></senderSeq>
    @JsonCsv(mType = MType.value)
    public String receiverSeq;                   // <receiverSeq></receiverSeq>
    @JsonCsv(mType = MType.value)
    public String sendDate;                      // <sendDate></sendDate>

    public PartnerFollowMsgCallBackBodyData() {
        seq = "";
        senderSeq = "";
        receiverSeq = "";
        sendDate = "";
    }
}
