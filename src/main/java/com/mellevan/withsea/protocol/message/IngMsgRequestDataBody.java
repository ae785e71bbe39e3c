/*
 * Request body naming a sending room and a message sequence. Their field names equal the
 * WSPrtclIngMsgReq key strings, and both start empty instead of null.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class IngMsgRequestDataBody {
    @JsonCsv(mType = MType.value)
    public String sendRoomSeq;
    @JsonCsv(mType = MType.value)
    public String msgSeq;

    public IngMsgRequestDataBody() {
        sendRoomSeq = "";
        msgSeq = "";
    }
}
