/*
 * Callback body for a single message. It identifies the room and the message, the from and to
 * accounts, a status, a callback place and a message type, plus an incoming key and an incoming
 * date.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class MessageCallBackBody {
    @JsonCsv(mType = MType.value)
    public String roomSeq;
    @JsonCsv(mType = MType.value)
    public String msgSeq;
    @JsonCsv(mType = MType.value)
    public String fromAccountSeq;
    @JsonCsv(mType = MType.value)
    public String toAccountSeq;
    @JsonCsv(mType = MType.value)
    public String status;
    @JsonCsv(mType = MType.value)
    public String cbPlace;
    @JsonCsv(mType = MType.value)
    public String msgType;
    @JsonCsv(mType = MType.value)
    public String inComingKey;
    @JsonCsv(mType = MType.value)
    public String inComingDate;

    /**
     * All nine fields start as empty strings, so a new body never carries a null value.
     */
    public MessageCallBackBody() {
        roomSeq = "";
        msgSeq = "";
        fromAccountSeq = "";
        toAccountSeq = "";
        status = "";
        cbPlace = "";
        msgType = "";
        inComingKey = "";
        inComingDate = "";
    }
}
