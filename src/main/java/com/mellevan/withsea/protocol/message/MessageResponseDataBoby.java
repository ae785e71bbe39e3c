/*
 * Response body for a message. It gives the message and room sequences, the send date and place,
 * the message type, a result value, a serverMsgSeq kept beside msgSeq, and a percent value.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class MessageResponseDataBoby {
    @JsonCsv(mType = MType.value)
    public String msgSeq;                 // <msgSeq></msgSeq>
    @JsonCsv(mType = MType.value)
    public String roomSeq;                // <roomSeq></roomSeq>
    @JsonCsv(mType = MType.value)
    public String sendDate;               // <sendDate></sendDate>
    @JsonCsv(mType = MType.value)
    public String sendPlace;              // <sendPlace></sendPlace>
    @JsonCsv(mType = MType.value)
    public String msgType;                // <msgType></msgType>
    @JsonCsv(mType = MType.value)
    public String result;                 // <result></result>
    @JsonCsv(mType = MType.value)
    public String serverMsgSeq;           // <serverMsgSeq></serverMsgSeq>
    /**
     * percent is stored as text, so an empty string, not zero, is its value until it is set.
     */
    @JsonCsv(mType = MType.value)
    public String percent;           // <percent></percent>

    /**
     * All eight fields start empty, so none is null on a new instance, and an unset result reads
     * as the empty string.
     */
    public MessageResponseDataBoby() {
        msgSeq = "";
        roomSeq = "";
        sendDate = "";
        sendPlace = "";
        msgType = "";
        result = "";
        serverMsgSeq = "";
        percent = "";
    }
}
