/*
 * Message wrapper that pairs a SocketDataHead header with a FriendLocationShareCallBackDataBody.
 * Both fields carry obj JsonCsv tags, and the constructor builds both, so a new instance has no
 * null parts.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class FriendLocationShareCallBackData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header;
    @JsonCsv(mType = JsonCsv.MType.obj)
    public FriendLocationShareCallBackDataBody body;

    public FriendLocationShareCallBackData() {
        header = new SocketDataHead();
        body = new FriendLocationShareCallBackDataBody();
    }
}
