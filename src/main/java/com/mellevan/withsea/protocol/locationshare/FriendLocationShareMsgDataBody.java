/*
 * Body of a location-share message. It holds eight value-tagged string fields with the same names
 * as the eight WSPrtclFriendLocationShareMsg keys, so renaming a field without renaming its key
 * breaks that pairing. The constructor sets every field to an empty string, so none is null on a
 * new instance.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;

public class FriendLocationShareMsgDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String fromAccountSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String receiveSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String fromAccountId;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String fromAccountName;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sendDate;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sendPlace;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String requestDiv;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String status;

    public FriendLocationShareMsgDataBody(){
        fromAccountSeq = "";
        receiveSeq = "";
        fromAccountId = "";
        fromAccountName = "";
        sendDate = "";
        sendPlace = "";
        requestDiv = "";
        status = "";
    }
}
