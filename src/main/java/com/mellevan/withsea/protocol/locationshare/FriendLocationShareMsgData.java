/*
 * Location-share message wrapper with a header and a FriendLocationShareMsgDataBody, both tagged
 * obj. Both are created in the constructor, so neither starts null.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class FriendLocationShareMsgData {
    @JsonCsv(mType= JsonCsv.MType.obj)
    public SocketDataHead header;
    @JsonCsv(mType= JsonCsv.MType.obj)
    public FriendLocationShareMsgDataBody body;

    public FriendLocationShareMsgData(){
        header = new SocketDataHead();
        body = new FriendLocationShareMsgDataBody();
    }
}
