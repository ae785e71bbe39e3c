/*
 * Cancel message wrapper that pairs a SocketDataHead with a FriendLocationShareCancelDataBody,
 * both tagged obj for JsonCsv. The constructor creates both, so neither is null after
 * construction.
 */
package com.mellevan.withsea.protocol.locationshare;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.SocketDataHead;

public class FriendLocationShareCancelData {
    @JsonCsv(mType = JsonCsv.MType.obj)
    public SocketDataHead header;
    @JsonCsv(mType = JsonCsv.MType.obj)
    public FriendLocationShareCancelDataBody body;

    public FriendLocationShareCancelData(){
        header = new SocketDataHead();
        body = new FriendLocationShareCancelDataBody();
    }
}
