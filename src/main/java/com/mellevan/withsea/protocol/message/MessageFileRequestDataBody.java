/*
 * Request body that identifies a message's file by sender, sent message sequence and sending room.
 * It also carries a message type and an isVideoThumb marker.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class MessageFileRequestDataBody {
    @JsonCsv(mType = MType.value)
    public String senderSeq;                          // <senderSeq></senderSeq>
    @JsonCsv(mType = MType.value)
    public String sendMsgSeq;                         // <sendMsgSeq></sendMsgSeq>
    @JsonCsv(mType = MType.value)
    public String sendRoomSeq;                         // <sendRoomSeq></sendRoomSeq>
    @JsonCsv(mType = MType.value)
    public String msgType;                             // <msgType></msgType>
    /**
     * isVideoThumb is a string rather than a boolean. It starts empty, so an unset marker reads as
     * the empty string, not null.
     */
    @JsonCsv(mType = MType.value)
    public String isVideoThumb;                        // <isVideoThumb></isVideoThumb>

    public MessageFileRequestDataBody() {
        senderSeq = "";
        sendMsgSeq = "";
        sendRoomSeq = "";
        msgType = "";
        isVideoThumb = "";
    }
}
