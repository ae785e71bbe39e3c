/*
 * Reply body for a message callback, giving the sent message sequence, the sender and the message
 * type. Each field starts as an empty string.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class MessageCallBackResponseBody {
    @JsonCsv(mType = MType.value)
    public String sendMsgSeq;
    @JsonCsv(mType = MType.value)
    public String senderSeq;
    @JsonCsv(mType = MType.value)
    public String msgType;

    public MessageCallBackResponseBody() {
        sendMsgSeq = "";
        senderSeq = "";
        msgType = "";
    }
}
