/*
 * Request envelope that pairs a SocketDataHead header with a MessageFileRequestDataBody. The
 * constructor creates both, so neither is null on a new instance.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class MessageFileRequestData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header;
    @JsonCsv(mType = MType.obj)
    public MessageFileRequestDataBody body;

    public MessageFileRequestData() {
        header = new SocketDataHead();
        body = new MessageFileRequestDataBody();
    }
}
