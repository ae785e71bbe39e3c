/*
 * Body of a receive response naming the room, the message, the sender and the receiver, along with
 * the message type and a forRelay value. Each is held as a string.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class MessageReceiveResponseDataBody {
    @JsonCsv(mType = MType.value)
    public String roomSeq;                          // <roomSeq></roomSeq>
    @JsonCsv(mType = MType.value)
    public String msgSeq;                           // <msgSeq></msgSeq>
    @JsonCsv(mType = MType.value)
    public String senderSeq;                        // <senderSeq></senderSeq>
    @JsonCsv(mType = MType.value)
    public String receiverSeq;                      // <receiverSeq></receiverSeq>
    @JsonCsv(mType = MType.value)
    public String msgType;                          // <msgType></msgType>
    @JsonCsv(mType = MType.value)
    public String forRelay;                          // <forRelay></forRelay>

    /**
     * Each of the six fields starts as an empty string, so none is null. forRelay has the same
     * name and String type as the field in MessageDataBody.
     */
    public MessageReceiveResponseDataBody() {
        roomSeq = "";
        msgSeq = "";
        senderSeq = "";
        receiverSeq = "";
        msgType = "";
        forRelay = "";
    }
}
