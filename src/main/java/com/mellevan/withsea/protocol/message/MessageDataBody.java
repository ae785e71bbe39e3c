/*
 * Body of a chat message. It carries the room and message sequences, the text and title, the
 * sender account details, the recipient, and the send time and place. It also holds attachment
 * details, coordinates, a message type, and several relay, reply, point and partner fields. Every
 * field is a String, including those whose names suggest numbers or flags, such as latitude,
 * fileCount or isFile, so any numeric or flag meaning is left to the code that reads them. Each
 * annotated field is a JsonCsv value, with no nested objects or lists.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;

public class MessageDataBody {
    @JsonCsv(mType = MType.value)
    public String roomSeq;                          // <roomSeq></roomSeq>
    @JsonCsv(mType = MType.value)
    public String msgSeq;                           // <msgSeq></msgSeq>
    @JsonCsv(mType = MType.value)
    public String message;                          // <message></message>
    @JsonCsv(mType = MType.value)
    public String title;                          // <title></title>
    @JsonCsv(mType = MType.value)
    public String webWrite;                          // <webWrite></webWrite>
    @JsonCsv(mType = MType.value)
    public String replyMonth;                          // <replyMonth></replyMonth>
    @JsonCsv(mType = MType.value)
    public String roomKind;                         // <roomKind></roomKind>
    @JsonCsv(mType = MType.value)
    public String fromAccountSeq;                   // <fromAccountSeq></fromAccountSeq>
    @JsonCsv(mType = MType.value)
    public String fromAccountName;                  // <fromAccountName></fromAccountName>
    @JsonCsv(mType = MType.value)
    public String fromAccountPlace;                 // <fromAccountPlace></fromAccountPlace>
    @JsonCsv(mType = MType.value)
    public String fromAccountId;                    // <fromAccountId></fromAccountId>
    @JsonCsv(mType = MType.value)
    public String toAccountSeq;                     // <toAccountSeq></toAccountSeq>
    @JsonCsv(mType = MType.value)
    public String sendDate;                         // <sendDate></sendDate>
    @JsonCsv(mType = MType.value)
    public String sendPlace;                        // <sendPlace></sendPlace>
    /**
     * isFile is a string rather than a boolean, and its default set by the constructor is the
     * empty string.
     */
    @JsonCsv(mType = MType.value)
    public String isFile;                           // <isFile></isFile>
    @JsonCsv(mType = MType.value)
    public String fileKey;                          // <fileKey></fileKey>
    /**
     * Coordinates are stored as text, so an empty string, not zero, is what a new body holds for
     * an unset position.
     */
    @JsonCsv(mType = MType.value)
    public String latitude;                          // <latitude></latitude>
    @JsonCsv(mType = MType.value)
    public String longitude;                          // <longitude></longitude>
    @JsonCsv(mType = MType.value)
    public String fileKind;                         // <fileKind></fileKind>
    @JsonCsv(mType = MType.value)
    public String fileName;                           // <fileName></fileName>
    @JsonCsv(mType = MType.value)
    public String filePath;
    @JsonCsv(mType = MType.value)
    public String fileCount;
    /**
     * fileData is a String field, so any file content it carries must already be in text form.
     */
    @JsonCsv(mType = MType.value)
    public String fileData;
    @JsonCsv(mType = MType.value)
    public String fileNum;                          // <fileNum></fileNum>
    @JsonCsv(mType = MType.value)
    public String msgType;
    /**
     * Unlike every other field here, inComingKey has no JsonCsv annotation and starts as null. The
     * constructor leaves it unassigned, so code that reads it must allow for null.
     */
    public String inComingKey = null;
    @JsonCsv(mType = MType.value)
    public String forRelay;
    @JsonCsv(mType = MType.value)
    public String replyReceiverSeq;
    @JsonCsv(mType = MType.value)
    public String point;
    @JsonCsv(mType = MType.value)
    public String pointDate;
    @JsonCsv(mType = MType.value)
    public String fromPartner;
    @JsonCsv(mType = MType.value)
    public String toPartner;
    @JsonCsv(mType = MType.value)
    public String status;
    @JsonCsv(mType = MType.value)
    public String machineKey;
    @JsonCsv(mType = MType.value)
    public String clientMsgSeq;

    /**
     * Sets every annotated field to an empty string, so a new body holds no nulls apart from
     * inComingKey, which is not assigned here.
     */
    public MessageDataBody() {
        roomSeq = "";
        msgSeq = "";
        message = "";
        title = "";
        webWrite = "";
        replyMonth = "";
        roomKind = "";
        fromAccountSeq = "";
        fromAccountName = "";
        fromAccountPlace = "";
        fromAccountId = "";
        toAccountSeq = "";
        sendDate = "";
        sendPlace = "";
        isFile = "";
        fileKey = "";
        latitude = "";
        longitude = "";
        fileKind = "";
        fileName = "";
        filePath = "";
        fileCount = "";
        fileData = "";
        fileNum = "";
        msgType = "";
        forRelay = "";
        replyReceiverSeq = "";
        point = "";
        pointDate = "";
        fromPartner = "";
        toPartner = "";
        status = "";
        machineKey = "";
        clientMsgSeq = "";
    }
}
