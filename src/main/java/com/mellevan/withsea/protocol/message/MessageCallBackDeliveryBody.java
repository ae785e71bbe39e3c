/*
 * Delivery callback body naming a room, a message, a sender, a from account, a callback place and
 * a message type. Each is a JsonCsv value field held as a string.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class MessageCallBackDeliveryBody {
    @JsonCsv(mType = MType.value)
    public String roomSeq;                          // <roomSeq></roomSeq>
    @JsonCsv(mType = MType.value)
    public String msgSeq;                           // <msgSeq></msgSeq>
    @JsonCsv(mType = MType.value)
    public String senderSeq;                        // <senderSeq></senderSeq>
    @JsonCsv(mType = MType.value)
    public String fromAccountSeq;                   // <fromAccountSeq></fromAccountSeq>
    @JsonCsv(mType = MType.value)
    public String cbPlace;                          // <cbPlace></cbPlace>
    @JsonCsv(mType = MType.value)
    public String msgType;                          // <msgType></msgType>

    /**
     * Each of the six fields starts as an empty string, so a fresh instance has no nulls.
     * senderSeq and fromAccountSeq are separate fields and are set independently.
     */
    public MessageCallBackDeliveryBody() {
        roomSeq = "";
        msgSeq = "";
        senderSeq = "";
        fromAccountSeq = "";
        cbPlace = "";
        msgType = "";
    }
}
