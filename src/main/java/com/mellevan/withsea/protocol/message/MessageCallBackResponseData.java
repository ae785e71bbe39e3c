/*
 * Envelope that pairs a SocketDataHead header with a MessageCallBackResponseBody. Both are built
 * by field initializers, so neither is null on a new instance.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class MessageCallBackResponseData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public MessageCallBackResponseBody body = new MessageCallBackResponseBody();

    public MessageCallBackResponseData() {
    }
}
