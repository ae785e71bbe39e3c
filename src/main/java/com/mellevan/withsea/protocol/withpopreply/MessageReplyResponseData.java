/*
 * Envelope of a reply acknowledgement: a socket header and an acknowledgement body, each created
 * when the object is built so neither is null.
 */
package com.mellevan.withsea.protocol.withpopreply;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

/**
 * withPOPReplyResponse: acknowledges one reply.
 */
public class MessageReplyResponseData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public MessageReplyResponseDataBody body = new MessageReplyResponseDataBody();

    public MessageReplyResponseData() {
    }
}
