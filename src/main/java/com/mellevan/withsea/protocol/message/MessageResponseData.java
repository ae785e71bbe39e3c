/*
 * Response envelope that pairs a SocketDataHead header with a MessageResponseDataBoby body. Both
 * are built by field initializers, so neither is null.
 */
package com.mellevan.withsea.protocol.message;

import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.JsonCsv.MType;
import com.mellevan.withsea.protocol.SocketDataHead;

public class MessageResponseData {
    @JsonCsv(mType = MType.obj)
    public SocketDataHead header = new SocketDataHead();
    @JsonCsv(mType = MType.obj)
    public MessageResponseDataBoby body = new MessageResponseDataBoby();

    public MessageResponseData() {
    }
}
