/*
 * One entry of the callback response detail list. It describes a single message by its sequence,
 * sender, receiver, callback place and message type, all held as string values.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class CallBackDataResponseDataDetailBody {
    @JsonCsv(mType = MType.value)
    public String msgSeq;                           // <msgSeq></msgSeq>
    @JsonCsv(mType = MType.value)
    public String senderSeq;                        // <senderSeq></senderSeq>
    @JsonCsv(mType = MType.value)
    public String receiverSeq;                      // <receiverSeq></receiverSeq>
    @JsonCsv(mType = MType.value)
    public String cbPlace;                          // <cbPlace></cbPlace>
    @JsonCsv(mType = MType.value)
    public String msgType;                          // <msgType></msgType>

    /**
     * All five fields start as empty strings rather than null, so an entry built but not filled in
     * still has a value in every field.
     */
    public CallBackDataResponseDataDetailBody() {
        msgSeq = "";
        senderSeq = "";
        receiverSeq = "";
        cbPlace = "";
        msgType = "";
    }
}
