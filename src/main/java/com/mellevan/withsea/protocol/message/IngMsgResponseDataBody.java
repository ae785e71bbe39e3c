/*
 * Response body with the same two fields as IngMsgRequestDataBody, plus status and sendDate. Its
 * four field names equal the WSPrtclIngMsgRep key strings, and each field starts empty.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class IngMsgResponseDataBody {
    @JsonCsv(mType = MType.value)
    public String sendRoomSeq;
    @JsonCsv(mType = MType.value)
    public String msgSeq;
    @JsonCsv(mType = MType.value)
    public String status;
    @JsonCsv(mType = MType.value)
    public String sendDate;

    public IngMsgResponseDataBody() {
        sendRoomSeq = "";
        msgSeq = "";
        status = "";
        sendDate = "";
    }
}
