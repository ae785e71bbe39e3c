/*
 * Envelope of a reply message, sent and received alike: a socket header and a reply body, both
 * built at construction so neither starts null.
 */
package com.mellevan.withsea.protocol.withpopreply;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

/**
 * withPOPReply: a reply to a post, sent and received.
 */
public class MessageReplyData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public MessageReplyDataBody body = new MessageReplyDataBody();

    public MessageReplyData() {
    }
}
