/*
 * Message envelope that pairs a SocketDataHead header with a MessageDataBody. Both are created on
 * construction, so neither part is null.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class MessageData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public MessageDataBody body = new MessageDataBody();

    public MessageData() {
    }
}
