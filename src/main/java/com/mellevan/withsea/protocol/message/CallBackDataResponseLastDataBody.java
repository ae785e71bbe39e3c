/*
 * Body for the last callback response, carrying a room sequence, a sent message sequence and a
 * message type. The constructor sets each one to an empty string.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class CallBackDataResponseLastDataBody {
    @JsonCsv(mType = MType.value)
    public String roomSeq;
    @JsonCsv(mType = MType.value)
    public String sendMsgSeq;
    @JsonCsv(mType = MType.value)
    public String msgType;

    public CallBackDataResponseLastDataBody() {
        roomSeq = "";
        sendMsgSeq = "";
        msgType = "";
    }
}
