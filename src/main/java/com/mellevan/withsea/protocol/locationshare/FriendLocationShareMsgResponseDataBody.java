/*
 * Response body holding only receiveSeq, which matches the WSPrtclFriendLocationShareMsgResponse
 * key and starts empty.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;

public class FriendLocationShareMsgResponseDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String receiveSeq;

    public FriendLocationShareMsgResponseDataBody(){
        receiveSeq = "";
    }
}
