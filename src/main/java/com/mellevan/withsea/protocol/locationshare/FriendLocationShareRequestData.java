/*
 * Location-share request wrapper that pairs a header with a FriendLocationShareRequestDataBody,
 * both tagged obj. Both are created in the constructor, so neither starts null.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class FriendLocationShareRequestData {

    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header;
    @JsonCsv(mType = JsonCsv.MType.obj)
    public FriendLocationShareRequestDataBody body;

    public FriendLocationShareRequestData() {
        header = new SocketDataHead();
        body = new FriendLocationShareRequestDataBody();
    }
}
