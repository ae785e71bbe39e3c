/*
 * Message shape for a reply-state request: a shared socket header plus a body naming the post and
 * reply, both marked as nested objects for JsonCsv conversion.
 */
package com.mellevan.withsea.protocol.withpopreply;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

/**
 * ingWithPopReplyRequest: asks the server for the state of one reply.
 */
public class IngWithPopReplyRquestData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public IngWithPopReplyRquestDataBody body = new IngWithPopReplyRquestDataBody();

    public IngWithPopReplyRquestData() {
    }
}
