/*
 * Body of the location-share callback. It holds four value-tagged string fields whose names match
 * the WSPrtclFriendLocationShareMsgCallBack keys one for one. The constructor starts each field as
 * an empty string rather than null.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;

public class FriendLocationShareCallBackDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String fromAccountSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String receiveSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String sendDate;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String status;

    public FriendLocationShareCallBackDataBody() {
        fromAccountSeq = "";
        receiveSeq = "";
        sendDate = "";
        status = "";
    }
}
