/*
 * Response body for a message file. It has the same senderSeq, sendMsgSeq and sendRoomSeq fields
 * as MessageFileRequestDataBody and adds the file name and kind, the message type, a status, a
 * file number and a satellite status.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class MessageFileResponseDataBody {
    @JsonCsv(mType = MType.value)
    public String senderSeq;                          // <senderSeq></senderSeq>
    @JsonCsv(mType = MType.value)
    public String sendMsgSeq;                         // <sendMsgSeq></sendMsgSeq>
    @JsonCsv(mType = MType.value)
    public String sendRoomSeq;                         // <sendRoomSeq></sendRoomSeq>
    @JsonCsv(mType = MType.value)
    public String fileName;
    @JsonCsv(mType = MType.value)
    public String fileKind;
    @JsonCsv(mType = MType.value)
    public String msgType;                             // <msgType></msgType>
    @JsonCsv(mType = MType.value)
    public String status;                              // <status></status>
    @JsonCsv(mType = MType.value)
    public String fileNum;                             // <fileNum></fileNum>
    /**
     * satelliteStatus is a field separate from status, and each one is set independently. Both are
     * strings.
     */
    @JsonCsv(mType = MType.value)
    public String satelliteStatus;                        // <satelliteStatus></satelliteStatus>

    /**
     * All nine fields start as empty strings, so none is null on a fresh instance, and an unset
     * status reads as the empty string.
     */
    public MessageFileResponseDataBody() {
        senderSeq = "";
        sendMsgSeq = "";
        sendRoomSeq = "";
        fileName = "";
        fileKind = "";
        msgType = "";
        status = "";
        fileNum = "";
        satelliteStatus = "";
    }
}
