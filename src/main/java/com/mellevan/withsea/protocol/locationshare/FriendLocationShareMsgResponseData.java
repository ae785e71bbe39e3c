/*
 * Response wrapper for a location-share message that pairs a SocketDataHead with a
 * FriendLocationShareMsgResponseDataBody. The constructor builds both parts, so neither is null
 * after construction.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class FriendLocationShareMsgResponseData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header;
    @JsonCsv(mType = JsonCsv.MType.obj)
    public FriendLocationShareMsgResponseDataBody body;

    public FriendLocationShareMsgResponseData(){
        header = new SocketDataHead();
        body = new FriendLocationShareMsgResponseDataBody();
    }
}
